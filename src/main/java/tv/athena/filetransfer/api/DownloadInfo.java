package tv.athena.filetransfer.api;

import org.jetbrains.annotations.NotNull;

/**
 * A download of url into filePath; id names it for pause, continuing, cancel and the
 * several-files callbacks.
 */
public final class DownloadInfo {
    @NotNull
    public final String id;
    @NotNull
    public final String url;
    @NotNull
    public final String filePath;

    public DownloadInfo(@NotNull String id, @NotNull String url, @NotNull String filePath) {
        this.id = id;
        this.url = url;
        this.filePath = filePath;
    }
}
