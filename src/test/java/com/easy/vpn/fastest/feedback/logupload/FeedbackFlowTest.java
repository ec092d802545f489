/*
 * Drives feedback submission from the feedback service to a local BackendServer and back through a
 * listener that records each outcome name. setUp gets the service from ServiceLocator, initialises
 * it, writes a log line so a log file exists, and starts the backend; tearDown stops it. The tests
 * cover a successful upload of zipped log files, missing log files, a refused connection and an
 * error status. They also cover the cross-process flush handshake, in which broadcasts from
 * another process must be answered and the origin's upload waits for an end-flush with its own
 * task id.
 */
package com.easy.vpn.fastest.feedback.logupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.core.service.ServiceLocator;
import app.vpnservice.log.FlushTaskRegistry;

import com.easy.vpn.fastest.feedback.api.FeedbackData;
import com.easy.vpn.fastest.feedback.api.IFeedbackService;
import com.easy.vpn.fastest.host.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipFile;

import platform.base.util.ProcessInfo;

import tv.athena.klog.api.ILogService;
import tv.athena.klog.api.KLog;

@RunWith(RobolectricTestRunner.class)
public class FeedbackFlowTest {
    /**
     * A process name other than the test's own, used as the sender of every broadcast.
     */
    private static final String OTHER = "com.easy.vpn.fastest:other";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Copy-on-write because the listener may be called on a worker thread while run polls the
     * list.
     */
    private final List<String> outcome = new CopyOnWriteArrayList<>();
    private Application app;
    private IFeedbackService service;
    private BackendServer backend;
    /**
     * Left null by most tests; one test sets it to a different address and expects UploadFail.
     */
    private String url;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        service = ServiceLocator.instance.get(IFeedbackService.class);
        service.init(app);
        KLog.i("FeedbackFlowTest", "a line for the log file");
        backend = new BackendServer(tmp.newFile(), tmp.newFile(), tmp.newFolder("data")).start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private void submit() {
        // The listener records the fail reason's enum name, or success; data.url is copied from
        // the field after build.
        FeedbackData data = new FeedbackData.Builder("app", 1L, "it broke").setContact("me@example.com")
                .setListener(new FeedbackData.FeedbackStatusListener() {
                    public void onFail(FailReason reason) {
                        outcome.add(reason.name());
                    }

                    public void onSuccess() {
                        outcome.add("success");
                    }
                }).build();
        data.url = url;
        service.submit(data);
    }

    /** Runs the main looper for about ms, or until the listener has heard an outcome. */
    private void run(long ms) throws InterruptedException {
        // Each round advances the looper by 100 ms of virtual time and sleeps 20 ms of real time
        // so that background work can progress; the loop stops early once an outcome is recorded.
        for (long end = System.currentTimeMillis() + ms; outcome.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private void broadcast(String action, String origin, int taskId) {
        // Every broadcast names OTHER as sender, plus an origin process and a flush task id, using
        // the extra keys from the receiver's companion.
        app.sendBroadcast(new Intent(action).putExtra(FeedbackEventBroadcastreceiver.Companion.getExtraSendProcess(), OTHER)
                .putExtra(FeedbackEventBroadcastreceiver.Companion.getExtraOriginProcess(), origin)
                .putExtra(FeedbackEventBroadcastreceiver.Companion.getExtraFlushTaskId(), taskId));
    }

    @Test
    public void submitUploadsArchiveOfLogFiles() throws Exception {
        submit();
        run(20000);
        assertEquals(List.of("success"), outcome);
        // The field nyy must contain the feedback text, and the first uploaded file must be a zip
        // with an entry named after each current log file.
        BackendServer.Received upload = backend.await("/userFeedback", 0);
        assertTrue(upload.fields.get("nyy").contains("it broke"));
        try (ZipFile zip = new ZipFile(upload.files.get(0))) {
            for (String log : ServiceLocator.instance.get(ILogService.class).fileLogList()) {
                assertNotNull(log, zip.getEntry(new File(log).getName()));
            }
        }
    }

    @Test
    public void noLogFilesGivesCollectLogFail() throws Exception {
        // Renamed away rather than deleted: the open log file comes back for later tests.
        String[] logs = ServiceLocator.instance.get(ILogService.class).fileLogList();
        for (String log : logs) {
            new File(log).renameTo(new File(log + ".off"));
        }
        submit();
        run(20000);
        for (String log : logs) {
            new File(log + ".off").renameTo(new File(log));
        }
        assertEquals(List.of("CollectLogFail"), outcome);
    }

    @Test
    public void refusedUploadGivesUploadFail() throws Exception {
        // Stopping the backend before submitting makes the upload connection fail.
        backend.stop();
        submit();
        run(20000);
        assertEquals(List.of("UploadFail"), outcome);
    }

    @Test
    public void errorStatusFromServerGivesUploadFail() throws Exception {
        url = "https://upload.service.example/nowhere";
        submit();
        run(20000);
        assertEquals(List.of("UploadFail"), outcome);
    }

    @Test
    public void otherProcessStartIsAnsweredAndItsEndLetsOriginUpload() throws Exception {
        String self = ProcessInfo.instance.currentProcessName();
        // A start-flush from OTHER must be answered with a response carrying OTHER as origin and
        // task id 7, followed by an end-flush sent to OTHER.
        broadcast(FeedbackEventBroadcastreceiver.Companion.getStartFlushAction(), OTHER, 7);
        submit();
        // The task id of the submit just made; the reply below answers it as if it came from
        // another process.
        int task = FlushTaskRegistry.instance.currentTask().getTaskHashCode();
        broadcast(FeedbackEventBroadcastreceiver.Companion.getResponseStartFlushAction(), self, task);
        run(2000);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertTrue(sent.stream().anyMatch(i -> FeedbackEventBroadcastreceiver.Companion.getResponseStartFlushAction().equals(i.getAction())
                && OTHER.equals(i.getStringExtra("EXTRA_ORIGIN_PROCESS")) && i.getIntExtra("EXTRA_FLUSH_TASK_ID", 0) == 7));
        assertTrue(sent.stream().anyMatch(i -> FeedbackEventBroadcastreceiver.Companion.getEndFlushAction().equals(i.getAction())
                && OTHER.equals(i.getStringExtra("EXTRA_ORIGIN_PROCESS"))));
        // No outcome yet, because the origin still waits for the end-flush of its own task.
        assertTrue(outcome.isEmpty());

        // An end-flush carrying task + 1 must not release the upload, so the backend receives
        // nothing within the 1.5 seconds run here.
        broadcast(FeedbackEventBroadcastreceiver.Companion.getEndFlushAction(), self, task + 1);
        run(1500);
        assertNull(backend.await("/userFeedback", 0));
        // The matching task id releases the upload, which must then succeed.
        broadcast(FeedbackEventBroadcastreceiver.Companion.getEndFlushAction(), self, task);
        run(20000);
        assertEquals(List.of("success"), outcome);
    }
}
