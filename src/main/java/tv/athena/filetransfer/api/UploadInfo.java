package tv.athena.filetransfer.api;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.Map;

/**
 * A multipart upload: the form fields in params and the files in multipart. taskId names the
 * transfer for cancel; without it the url does.
 */
public final class UploadInfo {
    @NotNull
    public final String url;
    @NotNull
    public final List<Multipart> multipart;
    @Nullable
    public final Map<String, String> params;
    @Nullable
    public final String taskId;

    public UploadInfo(@NotNull String url, @NotNull List<Multipart> multipart, @Nullable Map<String, String> params, @Nullable String taskId) {
        this.url = url;
        this.multipart = multipart;
        this.params = params;
        this.taskId = taskId;
    }
}
