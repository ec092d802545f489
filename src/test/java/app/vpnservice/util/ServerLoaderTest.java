/*
 * Runs MainActivity against a local backend that serves a two-entry server list. The test starts
 * without a token so the screen signs in, then loads the list again with a listener that forwards
 * it to the screen. It checks how the saved server is reconciled with the list: a saved server
 * missing from the list is replaced and auto-select turned on, while one present in the list is
 * kept.
 */
package app.vpnservice.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.easy.vpn.fastest.R;
import com.easy.vpn.fastest.activity.MainActivity;
import com.easy.vpn.fastest.host.BackendServer;
import com.easy.vpn.fastest.serverlist.ServerOption;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.account.SignInClient;
import app.prefs.AppPreferences;
import app.vpnservice.control.TokenTestController;
import app.vpnservice.util.prefs.FeatureFlags;

@RunWith(RobolectricTestRunner.class)
public class ServerLoaderTest {
    private static final String LIST = "[{\"locale\":\"US\",\"ip\":\"127.0.0.1\",\"desc\":\"1\",\"proto\":\"udp\",\"port\":\"1194\"},"
            + "{\"locale\":\"JP\",\"ip\":\"127.0.0.1\",\"desc\":\"2\",\"proto\":\"tcp\",\"port\":\"1195\"}]";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private BackendServer backend;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Clears the preferences singleton so a token or saved server from an earlier test is not
        // reused.
        AppPreferences.setInstance(null);
        File list = tmp.newFile("servers.json");
        Files.write(list.toPath(), LIST.getBytes());
        // config.json is an empty file. The server list file is what these tests depend on.
        backend = new BackendServer(list, tmp.newFile("config.json"), tmp.newFolder("data")).start();
    }

    @After
    public void tearDown() {
        // Tears the activity down before stopping the backend it talks to.
        controller.pause().stop().destroy();
        backend.stop();
    }

    /**
     * Opens the screen without a token: its own fetch is refused and signs in. Then fetches again
     * with the screen as listener.
     */
    private MainActivity loadWithSignIn(ServerOption saved) throws Exception {
        // An empty token makes the screen's own first fetch be refused, which starts the sign-in.
        TokenTestController.getInstance().setToken("");
        // Saved before the activity is built, so the screen finds it when it starts.
        FeatureFlags.saveSelectedServer(saved);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Waits up to 100 passes of 100 ms, about 10 seconds, idling the main looper each time so
        // sign-in work posted there can run.
        for (int i = 0; i < 100 && !SignInClient.isValid(TokenTestController.getInstance().getToken()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(SignInClient.isValid(TokenTestController.getInstance().getToken()));

        CountDownLatch done = new CountDownLatch(1);
        // The listener passes the list to the screen and then releases the latch, so the screen's
        // handling has run before the wait ends.
        ServerLoader.load(activity, new ConnectionManager.Listener() {
            @Override
            public void onServerListReceived(String json, boolean isFromServer) {
                activity.onServerListReceived(json, isFromServer);
                done.countDown();
            }

            @Override
            public void onLoginRequired() {
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // Runs anything the screen posted to the main looper while it handled the list.
        shadowOf(Looper.getMainLooper()).idle();
        // The received JSON must be stored exactly as the backend served it.
        assertEquals(LIST, FeatureFlags.getServerJson());
        return activity;
    }

    @Test
    public void listWithoutSavedServerReplacesItAndTurnsAutoSelectOn() throws Exception {
        MainActivity activity = loadWithSignIn(FeatureFlags.parseServerList(
                "[{\"locale\":\"SG\",\"ip\":\"127.0.0.9\",\"desc\":\"9\",\"proto\":\"udp\",\"port\":\"1194\"}]").get(0));
        List<ServerOption> remote = FeatureFlags.parseServerList(LIST);
        // The saved server was replaced by an entry from the list, auto-select was switched on,
        // and the replacement was saved too.
        assertTrue(remote.contains(activity.selectedServer));
        assertTrue(activity.autoSelectMode);
        assertTrue(FeatureFlags.isAutoSelect());
        assertEquals(activity.selectedServer, FeatureFlags.getSelectedServer());
        // The replacement's name is the one shown on screen.
        assertEquals(activity.selectedServer.getName(), ((TextView) activity.findViewById(R.id.tv_server_name)).getText().toString());
    }

    @Test
    public void listWithSavedServerKeepsIt() throws Exception {
        // Index 1 is the JP tcp entry, which the served list contains.
        ServerOption saved = FeatureFlags.parseServerList(LIST).get(1);
        MainActivity activity = loadWithSignIn(saved);
        assertEquals(saved, activity.selectedServer);
        // A saved server found in the list leaves auto-select off.
        assertFalse(activity.autoSelectMode);
    }
}
