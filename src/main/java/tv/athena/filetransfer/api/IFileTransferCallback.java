package tv.athena.filetransfer.api;


import org.jetbrains.annotations.NotNull;

/**
 * Callback of file transfer.
 */
public interface IFileTransferCallback {

    /**
     * Transfer is canceled.
     */
    public void onCanceled();

    /**
     * Transfer is paused.
     */
    public void onPaused();

    /**
     * Transfer is completed.
     *
     * @param filePath The path of the transferred file.
     */
    public void onComplete(@NotNull String filePath);

    /**
     * Transfer is failed.
     *
     * @param errMessage Err message of failed reason.
     */
    public void onFailure(@NotNull String errMessage);

    /**
     * Transfer progress is changed.
     *
     * @param progress  The progress of file transfer.
     */
    public void onProgressChange(int progress);

}
