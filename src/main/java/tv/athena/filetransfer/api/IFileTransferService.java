package tv.athena.filetransfer.api;


import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/**
 * Service of file transfer.
 */
public interface IFileTransferService {

    /**
     * Upload file.
     *
     * @param info     Upload file info.
     * @param callback The callback of current upload task.
     */
    public void uploadFile(@NotNull UploadInfo info, @NotNull IFileTransferCallback callback);

    /**
     * Download file.
     *
     * @param info     Download file info.
     * @param callback The callback of current download task.
     */
    public void downloadFile(@NotNull DownloadInfo info, @NotNull IFileTransferCallback callback);

    /**
     * Continue the last file transfer task.
     *
     * @param remoteUriId The id of the transfer task.
     * @param callback    The callback of current transfer task.
     */
    public void continuing(@NotNull String remoteUriId, @Nullable IFileTransferCallback callback);

    /**
     * Pause transferring file.
     *
     * @param remoteUriId The id of the transfer task.
     */
    public void pause(@NotNull String remoteUriId);

    /**
     * Cancel transferring file.
     *
     * @param taskId The taskId of transfer.
     */
    public void cancel(@NotNull String taskId);

    /**
     * Download several file.
     *
     * @param infos    Download file infos.
     * @param callback The callback of current download task.
     */
    public void downloadMultipleFiles(@NotNull List<DownloadInfo> infos, @NotNull IMultipleFileTransferCallback callback);

}
