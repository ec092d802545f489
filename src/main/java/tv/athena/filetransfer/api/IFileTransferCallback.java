package tv.athena.filetransfer.api;

import e.t;

import i.b.b.d_2;

/**
 * Callback of file transfer.
 */
@t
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
    public void onComplete(@d_2 String filePath);

    /**
     * Transfer is failed.
     *
     * @param errMessage Err message of failed reason.
     */
    public void onFailure(@d_2 String errMessage);

    /**
     * Transfer progress is changed.
     *
     * @param progress  The progress of file transfer.
     */
    public void onProgressChange(int progress);

}
