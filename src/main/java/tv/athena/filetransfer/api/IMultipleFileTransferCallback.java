package tv.athena.filetransfer.api;


import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * Callback of multiple file transfer.
 */
public interface IMultipleFileTransferCallback {

    /**
     * Single Transfer is failed.
     *
     * @param fileId   Single File Id
     * @param err Err message of failed reason.
     */
    public void onSingleFail(@NotNull String fileId, @NotNull String err);

    /**
     * Single Transfer complete callback.
     *
     * @param fileId    Single File Id
     * @param filePath  File Path
     */
    public void onSingleComplete(@NotNull String fileId, @NotNull String filePath);

    /**
     * Single Transfer progress is changed.
     *
     * @param fileId    Single File Id
     * @param progress  File download progress
     */
    public void onSingleProgressChange(@NotNull String fileId, int progress);

    /**
     * All Transfer is Completed.
     *
     * @param isSuccess  true for all success
     * @param fileIds File Id List
     */
    public void onComplete(boolean isSuccess, @NotNull List<String> fileIds);
}
