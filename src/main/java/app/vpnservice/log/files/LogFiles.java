package app.vpnservice.log.files;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import tv.athena.klog.api.KLog;

/**
 * Packs the log files and the feedback images for upload.
 */
public final class LogFiles {
    public static final LogFiles instance = new LogFiles();
    private static final String TAG = "LogFiles";

    /**
     * Images at or above this size are scaled down before upload.
     */
    public long sizeLimit() {
        return 3L * 1024 * 1024;
    }

    /**
     * Zips the listed log files and the files in tempDir into {@code <logDir>/feedback_<time>.zip}.
     * Returns the zip's path, or null when there was nothing to pack or the zip could not be written.
     */
    public String collectLogs(String tempDir, String[] logList, String logDir) {
        List<File> candidates = new ArrayList<>();
        if (logList != null) {
            for (String path : logList) {
                candidates.add(new File(path));
            }
        }
        File[] images = new File(tempDir).listFiles();
        if (images != null) {
            candidates.addAll(Arrays.asList(images));
        }
        List<File> files = new ArrayList<>();
        for (File file : candidates) {
            if (file.isFile()) {
                files.add(file);
            }
        }
        if (files.isEmpty()) {
            return null;
        }
        File zip = new File(logDir, "feedback_" + System.currentTimeMillis() + ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            byte[] buffer = new byte[8192];
            for (File file : files) {
                out.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
                out.closeEntry();
            }
        } catch (IOException e) {
            KLog.e(TAG, "collectLogs failed", e);
            zip.delete();
            return null;
        }
        return zip.getAbsolutePath();
    }

    public void deleteDirectory(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDirectory(child);
                } else {
                    child.delete();
                }
            }
        }
        dir.delete();
    }

    /**
     * Writes the bitmap as {@code <dir>/<name>} at full quality and returns the file's path.
     */
    public String saveBitmap(Bitmap bitmap, String name, String dir, Bitmap.CompressFormat format) throws IOException {
        File file = new File(dir, name);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
        }
        return file.getAbsolutePath();
    }
}
