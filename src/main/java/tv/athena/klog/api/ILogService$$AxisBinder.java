/*
 * Supplies ILogService as a new LogServiceImpl built on the context that AppContextHolder holds.
 */
package tv.athena.klog.api;

import app.core.framework.axis.AxisBinder;
import app.util.AppContextHolder;

import tv.athena.klog.impl.LogServiceImpl;

public final class ILogService$$AxisBinder implements AxisBinder<ILogService> {

    @Override
    public ILogService buildAxisPoint(Class<ILogService> tClass) {
        return new LogServiceImpl(AppContextHolder.getContext());
    }
}
