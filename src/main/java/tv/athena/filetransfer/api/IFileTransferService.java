package tv.athena.filetransfer.api;

import e.t;

import i.b.b.d_2;
import i.b.b.e_2;

import java.util.List;

/**
 * Service of file transfer.
 */
@t
public interface IFileTransferService {

    /**
     * Upload file.
     *
     * @param info     Upload file info.
     * @param callback The callback of current upload task.
     */
    public void uploadFile(@d_2 UploadInfo info, @d_2 IFileTransferCallback callback);

    /**
     * Download file.
     *
     * @param info     Download file info.
     * @param callback The callback of current download task.
     */
    public void downloadFile(@d_2 DownloadInfo info, @d_2 IFileTransferCallback callback);

    /**
     * Continue the last file transfer task.
     *
     * @param remoteUriId The id of the transfer task.
     * @param callback    The callback of current transfer task.
     */
    public void continuing(@d_2 String remoteUriId, @e_2 IFileTransferCallback callback);

    /**
     * Pause transferring file.
     *
     * @param remoteUriId The id of the transfer task.
     */
    public void pause(@d_2 String remoteUriId);

    /**
     * Cancel transferring file.
     *
     * @param taskId The taskId of transfer.
     */
    public void cancel(@d_2 String taskId);

    /**
     * Download several file.
     *
     * @param infos    Download file infos.
     * @param callback The callback of current download task.
     */
    public void downloadMultipleFiles(@d_2 List<DownloadInfo> infos, @d_2 IMultipleFileTransferCallback callback);

}
