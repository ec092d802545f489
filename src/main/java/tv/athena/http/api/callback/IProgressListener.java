package tv.athena.http.api.callback;

/**
 * Told how many bytes of a body have been sent so far.
 */
public interface IProgressListener {

    void onProgressChange(long bytes, long contentLength);
}
