package tv.athena.filetransfer.api;

import e.t;

import i.b.b.d_2;

import java.util.List;

/**
 * Callback of multiple file transfer.
 */
@t
public interface IMultipleFileTransferCallback {

    /**
     * Single Transfer is failed.
     *
     * @param fileId   Single File Id
     * @param err Err message of failed reason.
     */
    public void onSingleFail(@d_2 String fileId, @d_2 String err);

    /**
     * Single Transfer complete callback.
     *
     * @param fileId    Single File Id
     * @param filePath  File Path
     */
    public void onSingleComplete(@d_2 String fileId, @d_2 String filePath);

    /**
     * Single Transfer progress is changed.
     *
     * @param fileId    Single File Id
     * @param progress  File download progress
     */
    public void onSingleProgressChange(@d_2 String fileId, int progress);

    /**
     * All Transfer is Completed.
     *
     * @param isSuccess  true for all success
     * @param fileIds File Id List
     */
    public void onComplete(boolean isSuccess, @d_2 List<String> fileIds);
}
