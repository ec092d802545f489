package tv.athena.http.api;


import org.jetbrains.annotations.NotNull;

import tv.athena.http.api.callback.IProgressListener;

/**
 * <p>Api Http/https uploadFile Request.</p>
 */
public interface IUpLoadRequest<T> extends IRequest<T> {

    /**
     * Set a listener to listen for changes in file-uploading process.
     *
     * @param listener The listener of progress.
     */
    @NotNull
    IRequest<T> setProgressListener(@NotNull IProgressListener listener);
}
