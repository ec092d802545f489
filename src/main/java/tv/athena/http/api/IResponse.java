package tv.athena.http.api;


import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;

/**
 * <p> The response for Http/https request</p>
 */
public interface IResponse<T> {

    /**
     * @return the result of this response.
     */
    @Nullable
    T getResult();

    /**
     * @return the request of this response.
     */
    @Nullable
    IRequest<T> getRequest();

    /**
     * @return the HTTP response code of this request.
     */
    int getStatusCode();

    /**
     * @return the HTTP response headers of this request.
     */
    @NotNull
    Map<String, String> getHeaders();


    /**
     * @return to get the value of the headers
     */
    @Nullable
    String getHeader(@NotNull String key);

    // Default implementations of the interface methods.
    final class DefaultImpls {
        /**
         * Always returns -1, which lies outside the valid HTTP status range, so a response using
         * this default reports no real status code.
         */
        public static <T> int getStatusCode(IResponse<T> response) {
            return -1;
        }
    }
}
