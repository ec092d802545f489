/*
 * Supplies IHttpService by building a new HttpServiceImpl on every buildAxisPoint call.
 */
package tv.athena.http.api;

import app.core.framework.axis.AxisBinder;
import app.core.http.service.HttpServiceImpl;

public final class IHttpService$$AxisBinder implements AxisBinder<IHttpService> {

    @Override
    public IHttpService buildAxisPoint(Class<IHttpService> tClass) {
        return new HttpServiceImpl();
    }
}
