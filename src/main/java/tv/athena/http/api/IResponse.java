package tv.athena.http.api;

import e.t;

import i.b.b.d_2;
import i.b.b.e_2;

import java.util.Map;

/**
 * <p> The response for Http/https request</p>
 */
@t
public interface IResponse<T> {

    /**
     * @return the result of this response.
     */
    @e_2
    T getResult();

    /**
     * @return the request of this response.
     */
    @e_2
    IRequest<T> getRequest();

    /**
     * @return the HTTP response code of this request.
     */
    int getStatusCode();

    /**
     * @return the HTTP response headers of this request.
     */
    @d_2
    Map<String, String> getHeaders();


    /**
     * @return to get the value of the headers
     */
    @e_2
    String getHeader(@d_2 String key);

    // Default implementations of the interface methods.
    @t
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
