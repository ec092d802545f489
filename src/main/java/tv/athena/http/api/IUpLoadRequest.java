package tv.athena.http.api;

import e.t;

import i.b.b.d_2;

import tv.athena.http.api.callback.IProgressListener;

/**
 * <p>Api Http/https uploadFile Request.</p>
 */
@t
public interface IUpLoadRequest<T> extends IRequest<T> {

    /**
     * Set a listener to listen for changes in file-uploading process.
     *
     * @param listener The listener of progress.
     */
    @d_2
    IRequest<T> setProgressListener(@d_2 IProgressListener listener);
}
