/*
 * Tests the file transfer service end to end against a local backend. Each test first uploads
 * seeded random bytes to the feedback endpoint, then downloads them from the files path and
 * compares the bytes. Callbacks go into copy-on-write lists and a latch, so the test thread can
 * wait for the end of a transfer with a timeout. Cancel and pause are called from inside progress
 * callbacks, so they take effect during a running download.
 */
package app.core.filetransfer.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.core.service.ServiceLocator;

import com.easy.vpn.fastest.host.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import tv.athena.filetransfer.api.DownloadInfo;
import tv.athena.filetransfer.api.IFileTransferCallback;
import tv.athena.filetransfer.api.IFileTransferService;
import tv.athena.filetransfer.api.IMultipleFileTransferCallback;
import tv.athena.filetransfer.api.Multipart;
import tv.athena.filetransfer.api.UploadInfo;

@RunWith(RobolectricTestRunner.class)
public class FileTransferServiceImplTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private BackendServer backend;
    private IFileTransferService service;

    /** Records the callbacks; done counts down on the first end of any kind. */
    static class Recorder implements IFileTransferCallback {
        /**
         * Copy-on-write because the callbacks may run on threads other than the test's.
         */
        final List<String> events = new CopyOnWriteArrayList<>();
        final List<Integer> progress = new CopyOnWriteArrayList<>();
        /**
         * A count of one lets await return at the first end. Any later end event still lands in
         * events, and the single-entry assertions would catch it.
         */
        final CountDownLatch done = new CountDownLatch(1);

        public void onCanceled() {
            events.add("canceled");
            done.countDown();
        }

        public void onPaused() {
            events.add("paused");
            done.countDown();
        }

        public void onComplete(String filePath) {
            events.add("complete " + filePath);
            done.countDown();
        }

        public void onFailure(String errMessage) {
            events.add("failure " + errMessage);
            done.countDown();
        }

        public void onProgressChange(int p) {
            progress.add(p);
        }
    }

    @Before
    public void setUp() throws Exception {
        backend = new BackendServer(tmp.newFile(), tmp.newFile(), tmp.newFolder("data")).start();
        // Gets the service through the same ServiceLocator the app uses, rather than constructing
        // it directly.
        service = ServiceLocator.instance.get(IFileTransferService.class);
    }

    @After
    public void tearDown() {
        // Each test starts its own backend in setUp, so each one is stopped here.
        backend.stop();
    }

    /**
     * Uploads size random bytes and checks that exactly one completion came back with final
     * progress 100 and that the server received the field k=v. Returns the local file for download
     * tests.
     */
    private File upload(int size) throws Exception {
        byte[] bytes = new byte[size];
        // Seeding with the size makes the bytes the same on every run. The name also includes the
        // size, so one test can upload several files, for example 1000 and 2000 bytes.
        new Random(size).nextBytes(bytes);
        File file = tmp.newFile("data" + size + ".bin");
        Files.write(file.toPath(), bytes);
        Recorder up = new Recorder();
        service.uploadFile(new UploadInfo("http://127.0.0.1:" + backend.httpPort() + "/userFeedback",
                Collections.singletonList(new Multipart(file.getPath(), file.getName(), "application/octet-stream", "file")),
                Collections.singletonMap("k", "v"), null), up);
        assertTrue(up.done.await(20, TimeUnit.SECONDS));
        assertEquals(Collections.singletonList("complete " + file.getPath()), up.events);
        assertEquals(100, (int) up.progress.get(up.progress.size() - 1));
        // Takes the first request recorded at /userFeedback and checks its form field k.
        assertEquals("v", backend.await("/userFeedback", 0).fields.get("k"));
        return file;
    }

    @Test
    public void uploadThenDownloadReportsProgressAndCompletion() throws Exception {
        File sent = upload(300_000);
        // The target's "down" folder does not exist yet, so the download must create the parent
        // folders.
        File target = new File(tmp.getRoot(), "down/copy.bin");
        Recorder down = new Recorder();
        service.downloadFile(new DownloadInfo("d1", "http://127.0.0.1:" + backend.httpPort() + "/files/" + sent.getName(), target.getPath()), down);
        assertTrue(down.done.await(20, TimeUnit.SECONDS));
        assertEquals(Collections.singletonList("complete " + target.getPath()), down.events);
        assertEquals(100, (int) down.progress.get(down.progress.size() - 1));
        assertArrayEquals(Files.readAllBytes(sent.toPath()), Files.readAllBytes(target.toPath()));
    }

    @Test
    public void newDownloadReplacesAnOldFileAtItsPath() throws Exception {
        File sent = upload(50_000);
        File target = new File(tmp.getRoot(), "old.bin");
        // Fills the target with 10,000 zero bytes beforehand. Matching the 50,000 uploaded bytes
        // afterwards shows the file was replaced rather than appended to or resumed.
        Files.write(target.toPath(), new byte[10_000]);
        Recorder down = new Recorder();
        service.downloadFile(new DownloadInfo("d4", "http://127.0.0.1:" + backend.httpPort() + "/files/" + sent.getName(), target.getPath()), down);
        assertTrue(down.done.await(20, TimeUnit.SECONDS));
        assertEquals(Collections.singletonList("complete " + target.getPath()), down.events);
        assertArrayEquals(Files.readAllBytes(sent.toPath()), Files.readAllBytes(target.toPath()));
    }

    @Test
    public void cancelStopsDownloadAndDropsPartialFile() throws Exception {
        // 20,000,000 bytes, so the transfer cannot finish before the first progress callback
        // cancels it.
        File sent = upload(20_000_000);
        File target = new File(tmp.getRoot(), "big.bin");
        Recorder down = new Recorder() {
            @Override
            public void onProgressChange(int p) {
                super.onProgressChange(p);
                // May be called on every progress report until the cancel takes effect. events
                // must still contain only "canceled".
                service.cancel("d2");
            }
        };
        service.downloadFile(new DownloadInfo("d2", "http://127.0.0.1:" + backend.httpPort() + "/files/" + sent.getName(), target.getPath()), down);
        assertTrue(down.done.await(20, TimeUnit.SECONDS));
        assertEquals(Collections.singletonList("canceled"), down.events);
        // A canceled download must remove its partial file.
        assertFalse(target.exists());
    }

    @Test
    public void pausedDownloadContinuesFromItsPartialFile() throws Exception {
        File sent = upload(5_000_000);
        File target = new File(tmp.getRoot(), "resumed.bin");
        Recorder first = new Recorder() {
            @Override
            public void onProgressChange(int p) {
                super.onProgressChange(p);
                // Pauses once progress reaches 30 percent. Further reports may repeat the pause
                // call.
                if (p >= 30) {
                    service.pause("d3");
                }
            }
        };
        service.downloadFile(new DownloadInfo("d3", "http://127.0.0.1:" + backend.httpPort() + "/files/" + sent.getName(), target.getPath()), first);
        assertTrue(first.done.await(20, TimeUnit.SECONDS));
        assertEquals(Collections.singletonList("paused"), first.events);
        // Strictly shorter than the source, which shows the pause stopped the transfer partway.
        assertTrue(target.length() < sent.length());

        Recorder rest = new Recorder();
        // Resumes the same id "d3" with a new recorder. The partial file stays at the target path.
        service.continuing("d3", rest);
        assertTrue(rest.done.await(20, TimeUnit.SECONDS));
        assertEquals(Collections.singletonList("complete " + target.getPath()), rest.events);
        // The first progress report of the resumed transfer is at least 30, so it went on from the
        // partial file instead of starting again at 0.
        assertTrue(rest.progress.get(0) >= 30);
        assertArrayEquals(Files.readAllBytes(sent.toPath()), Files.readAllBytes(target.toPath()));
    }

    @Test
    public void multipleDownloadsReportEachFileThenTheEnd() throws Exception {
        String url = "http://127.0.0.1:" + backend.httpPort() + "/files/";
        String a = new File(tmp.getRoot(), "a.bin").getPath();
        String b = new File(tmp.getRoot(), "b.bin").getPath();
        List<String> events = new CopyOnWriteArrayList<>();
        CountDownLatch end = new CountDownLatch(1);
        // Both uploads run while the list is being built, each waiting for its own completion, so
        // the files exist before downloadMultipleFiles starts.
        service.downloadMultipleFiles(Arrays.asList(new DownloadInfo("m1", url + upload(1000).getName(), a),
                new DownloadInfo("m2", url + upload(2000).getName(), b)), new IMultipleFileTransferCallback() {
            public void onSingleFail(String fileId, String err) {
                events.add("fail " + fileId);
            }

            public void onSingleComplete(String fileId, String filePath) {
                events.add(fileId + " " + filePath);
            }

            public void onSingleProgressChange(String fileId, int progress) {
            }

            public void onComplete(boolean isSuccess, List<String> fileIds) {
                events.add("end " + isSuccess + " " + fileIds);
                end.countDown();
            }
        });
        assertTrue(end.await(20, TimeUnit.SECONDS));
        // The two single completions may arrive in either order, so only their presence is
        // checked.
        assertTrue(events.containsAll(Arrays.asList("m1 " + a, "m2 " + b)));
        // Everything after the first two events must be exactly one end event, with success and
        // the ids in request order. A fail event would break this.
        assertEquals(Arrays.asList("end true [m1, m2]"), events.subList(2, events.size()));
    }
}
