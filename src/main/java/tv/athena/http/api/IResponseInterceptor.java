package tv.athena.http.api;

import e.t;

import i.b.b.d_2;
import i.b.b.e_2;

/**
 * <p>The onIntercept for intercept response.</p>
 */
@t
public interface IResponseInterceptor {

    /**
     * intercept apply for RPC service call
     */
    void intercept(@d_2 IRequest<?> request, @e_2 IResponse<?> response,long costTime,@e_2 Throwable throwable);
}
