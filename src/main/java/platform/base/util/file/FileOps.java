/*
 * Provides file helpers on one shared instance. deleteFile reports File.delete's result, and
 * copyFile streams bytes in 8 KB chunks, closing both streams even on failure.
 */
package platform.base.util.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import tv.athena.klog.api.KLog;

public final class FileOps {
    public static final FileOps instance = new FileOps();

    public boolean deleteFile(String path) {
        return new File(path).delete();
    }

    /**
     * Returns false when the source cannot be read or the copy cannot be written.
     */
    public boolean copyFile(String from, String to) {
        // The target is created or truncated. If opening it fails, the already opened source is
        // still closed.
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the file, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            KLog.w("FileOps", "copy %s failed: %s", from, e);
            return false;
        }
    }
}
