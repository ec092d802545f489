/*
 * Checks that KLog writes each line to logcat at once but to the log file only on flush, that
 * error lines carry the exception on the next line, and that debug lines are dropped. The read
 * helper reads every path the log service lists and expects each one to be the app's log file.
 */
package tv.athena.klog.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.core.service.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class KLogTest {

    @Test
    public void linesGoToLogcatAndReachTheLogFilesOnFlush() throws Exception {
        ILogService service = ServiceLocator.instance.get(ILogService.class);
        // A first flush empties anything buffered earlier, and the nanoTime marker keeps this
        // test's lines apart from what the file already holds.
        service.flush();
        String marker = "m" + System.nanoTime();
        KLog.i("KLogTest", "line %s", marker);
        KLog.e("KLogTest", "failed " + marker, new IllegalStateException("bad"));
        KLog.d("KLogTest", "debug " + marker);

        // Format arguments are applied before logcat sees the line, so "line %s" arrives as "line
        // m" followed by the nanos.
        assertEquals("line " + marker, ShadowLog.getLogsForTag("KLogTest").get(0).msg);
        // Before the flush the marker is only in logcat, not yet on disk.
        assertFalse(read(service).contains(marker));
        service.flush();
        String text = read(service);
        assertTrue(text.contains("I/KLogTest: line " + marker + "\n"));
        // An error line is followed on the next line by the exception's class and message.
        assertTrue(text.contains("E/KLogTest: failed " + marker + "\njava.lang.IllegalStateException: bad"));
        // VPNApplication turned debug lines off.
        assertFalse(text.contains("debug " + marker));
    }

    private static String read(ILogService service) throws Exception {
        StringBuilder text = new StringBuilder();
        for (String path : service.fileLogList()) {
            assertTrue(path, path.endsWith("/logs/com.easy.vpn.fastest.txt"));
            text.append(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        }
        return text.toString();
    }
}
