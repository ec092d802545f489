package tv.athena.http.api;


import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p>The onIntercept for intercept response.</p>
 */
public interface IResponseInterceptor {

    /**
     * intercept apply for RPC service call
     */
    void intercept(@NotNull IRequest<?> request, @Nullable IResponse<?> response,long costTime,@Nullable Throwable throwable);
}
