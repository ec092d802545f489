package tv.athena.http.api;


import org.jetbrains.annotations.NotNull;

/**
 * <p>The interceptor for modify request.</p>
 */
public interface IRequestInterceptor {
    /**
     * intercept apply for RPC service call
     */
    boolean intercept(@NotNull IRequest<?> request);
}
