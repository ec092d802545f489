/*
 * Checks that the ping screen tests a TCP connect to each server in the JSON given to
 * FeatureFlags.setServerJson, with one row per server in ping_list. Each row's result text starts
 * as the testing label and must end as a millisecond figure or as the failed label. One loopback
 * socket listens, and the other port was bound and then released, so a connect to it is refused.
 */
package com.easy.vpn.fastest.ping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.vpnservice.util.prefs.FeatureFlags;

import com.easy.vpn.fastest.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class PingActivityTest {

    /**
     * Builds one server entry with a fixed locale, loopback address and tcp protocol; only the
     * description and port vary between rows.
     */
    private static String server(String desc, int port) {
        return "{\"locale\":\"SG\",\"ip\":\"127.0.0.1\",\"desc\":\"" + desc + "\",\"proto\":\"tcp\",\"port\":\"" + port + "\"}";
    }

    @Test
    public void listeningPortShowsTimeClosedPortShowsFailure() throws Exception {
        try (ServerSocket listening = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            // Binding and then closing reserves a port number with no listener behind it.
            ServerSocket closed = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
            closed.close();
            FeatureFlags.setServerJson("[" + server("1", listening.getLocalPort()) + "," + server("2", closed.getLocalPort()) + "]");

            PingActivity ping = Robolectric.buildActivity(PingActivity.class).setup().get();
            LinearLayout list = ping.findViewById(R.id.ping_list);
            String testing = ping.getString(R.string.ping_testing);
            TextView open = list.getChildAt(0).findViewById(R.id.ping_result);
            TextView shut = list.getChildAt(1).findViewById(R.id.ping_result);
            // Results arrive asynchronously, so the loop sleeps and drains the main looper until
            // both rows leave the testing label or five seconds pass.
            long deadline = System.currentTimeMillis() + 5000;
            while ((testing.contentEquals(open.getText()) || testing.contentEquals(shut.getText()))
                    && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The open port must show a figure such as "3 ms".
            assertTrue(open.getText().toString().matches("\\d+ ms"));
            assertEquals(ping.getString(R.string.ping_failed), shut.getText().toString());
        }
    }
}
