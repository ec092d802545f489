/*
 * Tests metrics reporting against a local BackendServer that stores its data in temporary files. A
 * successful connect must post only a connect metric, while a failed one must also upload feedback
 * and send a query signed with an MD5 of the action, time and salt. Other tests check the network
 * fields of a built query on Wi-Fi and that the HttpConfig retry interceptor repeats a failing
 * request. The local await helper advances the main looper between short polls of the backend, so
 * work posted there gets to run.
 */
package com.easy.vpn.fastest.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Looper;
import android.telephony.TelephonyManager;

import app.vpnservice.util.net.HttpConfig;

import com.easy.vpn.fastest.host.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import tv.athena.klog.api.KLog;

@RunWith(RobolectricTestRunner.class)
public class MetricsReportTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        // Each test gets two fresh files and a fresh data folder, so backend state does not carry
        // over between tests.
        backend = new BackendServer(tmp.newFile(), tmp.newFile(), tmp.newFolder("data")).start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Runs the main looper until a request under path arrives, or until ms have passed. */
    private BackendServer.Received await(String path, long ms) throws Exception {
        // Each pass runs 100 ms of main-looper time and then waits up to 50 ms on the backend; it
        // returns null instead of failing, so callers can also assert that nothing arrived.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            BackendServer.Received r = backend.await(path, 50);
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    @Test
    public void failedReportIsSignedAndSubmitsFeedbackSuccessfulConnectDoesNot() throws Exception {
        KLog.i("MetricsReportTest", "a line for the log file");
        MetricsReport.instance.reportConnectSuccess(System.currentTimeMillis());
        assertNotNull(await("/metrics/api/v1/connect_metrics", 20000));
        // A successful connect must not send feedback; two seconds with no request on that path is
        // taken as proof.
        assertNull(await("/userFeedback", 2000));

        // Clearing the list leaves only the error report's requests for the search below.
        backend.received().clear();
        MetricsReport.instance.reportConnectError("E42");
        BackendServer.Received feedback = await("/userFeedback", 20000);
        assertNotNull(feedback);
        // The feedback form field carries the failed call's uri and return code.
        assertTrue(feedback.fields.get("nyy").contains("uri:connect, returnCode:E42"));

        BackendServer.Received metric = null;
        // The last request whose raw query mentions E42 is taken as the signed metric.
        for (BackendServer.Received r : backend.received()) {
            if (r.uri.getRawQuery() != null && r.uri.getRawQuery().contains("E42")) {
                metric = r;
            }
        }
        Map<String, String> query = new HashMap<>();
        // Splits at the first '=' of each pair and keeps the values still URL-encoded.
        for (String pair : metric.uri.getRawQuery().split("&")) {
            query.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        assertEquals("mmetric", query.get("act"));
        // The key must be the MD5 of the action name, the time value and the salt literal joined
        // together; %032x pads with the leading zeros that BigInteger drops.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(("mmetric" + query.get("time") + "YOUR_SIGN_SALT").getBytes());
        assertEquals(String.format("%032x", new BigInteger(1, md5)), query.get("key"));
        // reqdata is URL-encoded JSON and must name the connect uri and the E42 return code.
        String reqdata = URLDecoder.decode(query.get("reqdata"), "utf-8");
        assertTrue(reqdata, reqdata.contains("\"uri\":\"connect\"") && reqdata.contains("\"ret\":\"E42\""));
    }

    @Test
    public void onWifiTheNetworkProviderIsUnknown() {
        Context context = RuntimeEnvironment.getApplication();
        // Wi-Fi is the active network while an operator name is also set, so the query must report
        // WIFI and ignore the operator.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, State.CONNECTED));
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("AT&T");
        Map<String, String> query = MetricsReport.instance.buildQueryParams("connect", "0", 0L, "");
        assertEquals("WIFI", query.get("net"));
        assertEquals("unknown", query.get("netprovider"));
    }

    @Test
    public void retryInterceptorRepeatsFailedCall() throws Exception {
        // A retry count of 2 means one call plus two retries, so the 404 reaches the backend three
        // times and the last 404 response is returned.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new HttpConfig.Builder().setRetryCount(2).setDelay(10L).build()).build();
        try (Response response = client.newCall(new Request.Builder().url("http://127.0.0.1:" + backend.httpPort() + "/missing").build()).execute()) {
            assertEquals(404, response.code());
        }
        assertEquals(3, backend.received().size());
    }
}
