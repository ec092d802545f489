/*
 * Runs uploads and downloads on one okhttp client and keeps each transfer in a concurrent map
 * under its id until finish removes it. Every enqueued call ends in finish, which chooses between
 * paused (entry kept, onPaused), canceled (entry removed, partial download file deleted,
 * onCanceled) and failed (entry removed, logged, onFailure). On success onComplete follows after
 * finish. pause sets the paused flag before cancelling the call, so the resulting failure reaches
 * finish as a pause; continuing then restarts the download from the file's current length.
 * downloadMultipleFiles wraps downloadFile with a shared counter that reports the whole batch
 * once.
 */
package app.core.filetransfer.service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

import tv.athena.filetransfer.api.DownloadInfo;
import tv.athena.filetransfer.api.IFileTransferCallback;
import tv.athena.filetransfer.api.IFileTransferService;
import tv.athena.filetransfer.api.IMultipleFileTransferCallback;
import tv.athena.filetransfer.api.Multipart;
import tv.athena.filetransfer.api.UploadInfo;
import tv.athena.klog.api.KLog;

/**
 * File transfers over okhttp. Each transfer is kept by its id while it runs or is paused; a
 * paused download continues with a Range request from the bytes already in its file.
 */
public class FileTransferServiceImpl implements IFileTransferService {
    private static final String TAG = "FileTransferService";
    /**
     * Shared by every transfer; the 30-second connect and read limits apply to each call,
     * including a resumed one.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    /**
     * Concurrent because okhttp callback threads remove entries while caller threads put and look
     * them up.
     */
    private final Map<String, Transfer> transfers = new ConcurrentHashMap<>();

    /**
     * download is null for uploads, which is how pause and continuing leave uploads alone; call is
     * replaced on each restart. The flags are volatile because the caller's thread sets them and
     * okhttp's thread reads them.
     */
    private static final class Transfer {
        DownloadInfo download;
        IFileTransferCallback callback;
        volatile Call call;
        volatile boolean paused;
        volatile boolean canceled;
    }

    @Override
    public void uploadFile(UploadInfo info, IFileTransferCallback callback) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (info.params != null) {
            for (Map.Entry<String, String> param : info.params.entrySet()) {
                builder.addFormDataPart(param.getKey(), param.getValue());
            }
        }
        for (Multipart part : info.multipart) {
            builder.addFormDataPart(part.mName, part.mFileName, RequestBody.create(MediaType.parse(part.mContentType), new File(part.mFile)));
        }
        RequestBody body = new ProgressBody(builder.build(), callback);
        // Without a taskId the URL is the key, so a second upload to the same URL replaces the
        // first one's entry.
        String id = info.taskId != null ? info.taskId : info.url;
        // The path later given to onComplete: the first part's file, or the URL when there are no
        // file parts.
        String path = info.multipart.isEmpty() ? info.url : info.multipart.get(0).mFile;
        Transfer transfer = new Transfer();
        transfer.callback = callback;
        transfers.put(id, transfer);
        transfer.call = client.newCall(new Request.Builder().url(info.url).post(body).build());
        transfer.call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish(id, transfer, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Only the status matters, so the body is closed unread; finish removes the entry
                // before onComplete is called.
                response.close();
                finish(id, transfer, response.isSuccessful() ? null : "HTTP " + response.code() + " " + response.message());
                if (response.isSuccessful()) {
                    callback.onComplete(path);
                }
            }
        });
    }

    @Override
    public void downloadFile(DownloadInfo info, IFileTransferCallback callback) {
        Transfer transfer = new Transfer();
        transfer.download = info;
        transfer.callback = callback;
        transfers.put(info.id, transfer);
        // resume false makes the request start from byte 0 and overwrite the file.
        startDownload(transfer, false);
    }

    /**
     * A new download starts from byte 0 and replaces the file; a resumed one asks for the rest.
     */
    private void startDownload(Transfer transfer, boolean resume) {
        DownloadInfo info = transfer.download;
        File file = new File(info.filePath);
        // Example: a download paused after 300 bytes resumes with "Range: bytes=300-"; a new
        // download sends no Range header.
        long offset = resume ? file.length() : 0;
        Request.Builder request = new Request.Builder().url(info.url);
        if (offset > 0) {
            request.header("Range", "bytes=" + offset + "-");
        }
        transfer.call = client.newCall(request.build());
        transfer.call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish(info.id, transfer, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        throw new IOException("HTTP " + r.code() + " " + r.message());
                    }
                    // A server that ignores the Range header sends the whole file again.
                    boolean append = r.code() == 206;
                    // Example: with offset 300 and a 206 of 700 bytes, total is 1000 and the first
                    // report is 30 or more; a 200 restarts the count from 0 and truncates the
                    // file.
                    long done = append ? offset : 0;
                    long total = done + r.body().contentLength();
                    file.getParentFile().mkdirs();
                    // Starts at -1 so the first chunk always reports, after which a report comes
                    // only when the whole percentage changes.
                    int progress = -1;
                    try (InputStream in = r.body().byteStream(); FileOutputStream out = new FileOutputStream(file, append)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            int now = total > 0 ? (int) (done * 100 / total) : 0;
                            if (now != progress) {
                                progress = now;
                                transfer.callback.onProgressChange(now);
                            }
                        }
                    }
                    finish(info.id, transfer, null);
                    transfer.callback.onComplete(info.filePath);
                } catch (IOException e) {
                    // A pause or cancel during the copy surfaces here as an IOException, and
                    // finish turns it into onPaused or onCanceled.
                    finish(info.id, transfer, e.toString());
                }
            }
        });
    }

    /**
     * Ends a transfer's call: paused ones stay kept, canceled ones lose their partial file.
     * error is null on success.
     */
    private void finish(String id, Transfer transfer, String error) {
        // Checked first because a pause ends the call through its failure path; the entry stays in
        // the map for continuing.
        if (transfer.paused) {
            transfer.callback.onPaused();
            return;
        }
        // Removes only if the id still maps to this very transfer, so a newer transfer under the
        // same id is not dropped.
        transfers.remove(id, transfer);
        if (transfer.canceled) {
            // Only downloads have a file to delete; a canceled upload just reports onCanceled.
            if (transfer.download != null) {
                new File(transfer.download.filePath).delete();
            }
            transfer.callback.onCanceled();
        } else if (error != null) {
            KLog.w(TAG, "transfer " + id + " failed: " + error);
            transfer.callback.onFailure(error);
        }
    }

    @Override
    public void continuing(String remoteUriId, IFileTransferCallback callback) {
        Transfer transfer = transfers.get(remoteUriId);
        // Anything but a paused download is ignored without a callback.
        if (transfer == null || transfer.download == null || !transfer.paused) {
            return;
        }
        // A null callback keeps the one already set.
        if (callback != null) {
            transfer.callback = callback;
        }
        // Cleared before the restart so that the new call's finish is not treated as a pause.
        transfer.paused = false;
        startDownload(transfer, true);
    }

    @Override
    public void pause(String remoteUriId) {
        Transfer transfer = transfers.get(remoteUriId);
        if (transfer != null && transfer.download != null) {
            // Set before cancel() so that the failure callback the cancel triggers already sees
            // it.
            transfer.paused = true;
            transfer.call.cancel();
        }
    }

    @Override
    public void cancel(String taskId) {
        Transfer transfer = transfers.get(taskId);
        if (transfer == null) {
            return;
        }
        transfer.canceled = true;
        // A paused transfer has no running call to end, so finish is called directly; paused is
        // cleared first or finish would only report onPaused again.
        if (transfer.paused) {
            transfer.paused = false;
            finish(taskId, transfer, null);
        } else {
            // The cancelled call's callback reaches finish, which sees canceled and cleans up.
            transfer.call.cancel();
        }
    }

    /**
     * Each file is reported by its id; onComplete follows once every one has finished.
     */
    @Override
    public void downloadMultipleFiles(List<DownloadInfo> infos, IMultipleFileTransferCallback callback) {
        // Collected in input order before any download starts and passed whole to onComplete.
        List<String> ids = new ArrayList<>();
        for (DownloadInfo info : infos) {
            ids.add(info.id);
        }
        // One-element arrays let the callbacks update shared counts; they are guarded by the lock
        // on left because files finish on different okhttp threads. Example: with three files of
        // which one fails, onComplete(false, ids) comes after the third ends. With an empty list
        // no download starts and onComplete is never called.
        int[] left = {infos.size()};
        boolean[] allSuccess = {true};
        for (DownloadInfo info : infos) {
            downloadFile(info, new IFileTransferCallback() {
                private void done(boolean success) {
                    synchronized (left) {
                        allSuccess[0] &= success;
                        if (--left[0] == 0) {
                            callback.onComplete(allSuccess[0], ids);
                        }
                    }
                }

                @Override
                public void onCanceled() {
                    callback.onSingleFail(info.id, "canceled");
                    done(false);
                }

                @Override
                public void onPaused() {
                }

                @Override
                public void onComplete(String filePath) {
                    callback.onSingleComplete(info.id, filePath);
                    done(true);
                }

                @Override
                public void onFailure(String errMessage) {
                    callback.onSingleFail(info.id, errMessage);
                    done(false);
                }

                @Override
                public void onProgressChange(int progress) {
                    callback.onSingleProgressChange(info.id, progress);
                }
            });
        }
    }

    /**
     * Reports the share of an upload body written so far, in percent.
     */
    private static final class ProgressBody extends RequestBody {
        private final RequestBody body;
        private final IFileTransferCallback callback;

        ProgressBody(RequestBody body, IFileTransferCallback callback) {
            this.body = body;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // A length of -1, meaning unknown, makes every report 0.
            long total = contentLength();
            // Bytes are counted as okhttp pulls them through this wrapper, with a report after
            // each write. Example: 500 of a 2000-byte body gives 25.
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    callback.onProgressChange(total > 0 ? (int) (written * 100 / total) : 0);
                }
            });
            body.writeTo(counting);
            // Without the flush, the bytes still buffered in the counting sink would not reach the
            // real sink before writeTo returns.
            counting.flush();
        }
    }
}
