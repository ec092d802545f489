/*
 * Tests the config provider under Robolectric, against a local backend and stub sources: listener
 * delivery, fallback to the cache file, refresh throttling, and retry after a cloud failure. The
 * provider's throttle and retry are timed on the main looper, so each test advances that looper's
 * clock by hand. The calls counter is shared by every stub Source, so the cloud and cache stubs of
 * one provider take their answers from a single global sequence.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.config.service.ConfigService;
import app.config.service.ConfigServiceImpl;
import app.config.service.RequestParams;

import com.easy.vpn.fastest.host.BackendServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import lib.sly.core.dispatch.MessageDispatcher;

import platform.core.config.api.event.RefreshConfigEvent;

import tv.athena.config.manager.ConfigMgr;
import tv.athena.config.manager.data.ConfigCacheSource;
import tv.athena.config.manager.data.ConfigDataProvider;
import tv.athena.config.manager.data.ConfigResponse;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Copy-on-write, so runUntil can read it in its condition while listener callbacks add to it.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    /**
     * Counts requests across all Source instances of a test. It starts at 0 in each test because
     * JUnit builds a fresh test instance.
     */
    private int calls;

    /** Answers the n-th request (counted over all sources) with the n-th config map; none or null fails it. */
    private class Source implements ConfigService {
        private final Map<String, String>[] answers;

        @SafeVarargs
        Source(Map<String, String>... answers) {
            this.answers = answers;
        }

        public void getConfigs(RequestParams params, Function1<? super ConfigResponse, Unit> onResponse, Function1<? super Throwable, Unit> onError) {
            // An entry is picked by the global count. Past the end of the array, or at a null
            // entry, the request fails, so new Source() fails every request it gets.
            Map<String, String> configs = calls < answers.length ? answers[calls] : null;
            calls++;
            if (configs == null) {
                onError.invoke(new IOException("down"));
                return;
            }
            ConfigResponse response = new ConfigResponse();
            response.bssCode = "vpn";
            // Copied into a HashMap, so the response holds a mutable map even when the answer was
            // built with Map.of.
            response.configs = new HashMap<>(configs);
            onResponse.invoke(response);
        }

        public void updateConfigs(ConfigResponse response) {
        }
    }

    /** Runs the main looper (its clock too) until done holds, for at most ms. */
    private static void runUntil(BooleanSupplier done, long ms) throws InterruptedException {
        // Sleeps in real time between passes so background work, such as the backend's HTTP
        // handling, can progress. Each pass also moves the looper clock on by 100 ms, and the loop
        // stops when done holds or ms of real time have passed.
        for (long end = System.currentTimeMillis() + ms; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static ConfigDataProvider provider(ConfigService cloud, ConfigService cache) {
        ConfigDataProvider provider = new ConfigDataProvider();
        provider.init(cloud, cache, "vpn", "", new HashMap<>());
        // The ConfigMgr wrapping this provider receives its state changes.
        provider.setStateListener(new ConfigMgr(provider));
        // Robolectric's clock starts at 0.1 s, inside the 1 s refresh throttle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return provider;
    }

    @Test
    public void firstStartTakesCloudConfigTellsListenerAndCachesItForNextStart() throws Exception {
        // The backend serves this JSON as the cloud config. "limit" holds "12a", which is not a
        // number.
        File config = tmp.newFile();
        Files.write(config.toPath(), "{\"result\":0,\"bssCode\":\"vpn\",\"bssVersion\":3,\"configs\":{\"greeting\":\"hello\",\"limit\":\"12a\",\"count\":\"42\"}}".getBytes());
        BackendServer backend = new BackendServer(tmp.newFile(), config, tmp.newFolder()).start();
        // The file the cache source is expected to write for the code "vpn".
        File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "config/config_vpn.dat");
        try {
            AppConfig.INSTANCE.addListener("greeting", heard::add);
            // Moves the looper clock past the one-second refresh throttle before the refresh event
            // is posted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            MessageDispatcher.post(new RefreshConfigEvent());
            // Waits for both the listener and the cache write, because the second half of the test
            // reads that cache file.
            runUntil(() -> heard.contains("hello") && cache.exists(), 20000);
        } finally {
            backend.stop();
        }
        assertTrue(heard.contains("hello"));
        assertEquals(42L, AppConfig.INSTANCE.getLong("count", 7L));
        // "12a" cannot be read as a long, so the default 7 comes back. "42" above parses to 42.
        assertEquals(7L, AppConfig.INSTANCE.getLong("limit", 7L));

        // Next start with the cloud unreachable: the cache file still gives the values.
        System.setProperty("AppConfig_EnvHost_Key", "http://127.0.0.1:" + backend.httpPort());
        // The property set above points the cloud request at the stopped backend's port, so only
        // the cache file written earlier can supply "greeting".
        try {
            ConfigDataProvider next = provider(new ConfigServiceImpl(), new ConfigCacheSource());
            next.refreshIfDue();
            // Waits for the failed cloud state. The test then expects the cached value to be in
            // place already.
            runUntil(() -> next.getState() == ConfigDataProvider.StateCloudConfigLoadFailed, 20000);
            assertEquals("hello", next.getConfigs().get("greeting"));
        } finally {
            // Cleared in finally so the host override cannot leak into other tests.
            System.clearProperty("AppConfig_EnvHost_Key");
        }
    }

    @Test
    public void cloudFailureClearsThrottleAndSchedulesRetry() throws Exception {
        // Neither stub has answers, so every cloud and cache request fails.
        ConfigDataProvider provider = provider(new Source(), new Source());
        provider.refreshIfDue();
        // Two calls right after refreshIfDue returns: the cloud and cache requests both ran
        // synchronously, once each.
        assertEquals(2, calls);
        assertEquals(ConfigDataProvider.StateCloudConfigLoadFailed, provider.getState());
        // A failed cloud load sets the last refresh time back to 0, so the next refresh is not
        // throttled.
        assertEquals(0L, provider.getLastRefreshTime());
        // The third request comes from a retry posted on the main looper, which only runs as
        // runUntil advances its clock.
        runUntil(() -> calls == 3, 8000);
        assertEquals(3, calls);
    }

    @Test
    public void refreshWithinIntervalIsDroppedAndRemovedKeysAreReported() throws Exception {
        Map<String, String> both = new HashMap<>();
        both.put("a", "1");
        both.put("b", "2");
        // Answers follow the global request count: the request at count 1 can get a=1,b=2 and the
        // one at count 2 gets only a=1. The cache stub has no answers and fails whatever it is
        // asked.
        ConfigDataProvider provider = provider(new Source(null, both, Map.of("a", "1")), new Source());
        // Registers this provider's ConfigMgr with AppConfig, so the listener added next observes
        // it.
        AppConfig.configMgr = new ConfigMgr(provider);
        AppConfig.INSTANCE.addListener("b", heard::add);
        provider.refreshIfDue();
        // Comes within the one-second interval and is dropped, so the count stays at 2.
        provider.refreshIfDue();
        assertEquals(2, calls);
        // Moves the clock past the interval so the next refresh goes through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        provider.refreshIfDue();
        assertEquals(3, calls);
        // The listener hears "2" when b first appears, and then an empty string once the third
        // answer no longer contains b.
        assertEquals(List.of("2", ""), heard);
    }
}
