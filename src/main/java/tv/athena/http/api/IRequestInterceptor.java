package tv.athena.http.api;

import e.t;

import i.b.b.d_2;

/**
 * <p>The interceptor for modify request.</p>
 */
@t
public interface IRequestInterceptor {
    /**
     * intercept apply for RPC service call
     */
    boolean intercept(@d_2 IRequest<?> request);
}
