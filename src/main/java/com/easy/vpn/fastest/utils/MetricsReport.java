/*
 * Builds connection metrics into a signed GET query, sends it, and files feedback when a report
 * failed. Each report helper passes to reportMetricsReturnCode, which gets the query fields from
 * buildQueryParams. That method signs the current second with createSignKey and md5, and packs the
 * event into a URL-encoded JSON array through buildReportData and urlEncode. The request is sent
 * asynchronously on a new OkHttp client, and its response callback decides whether to submit
 * feedback. The single enum constant is the shared entry point and keeps no mutable state.
 */
package com.easy.vpn.fastest.utils;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.easy.vpn.fastest.VPNApplication;
import com.easy.vpn.fastest.feedback.api.FeedbackData;
import com.easy.vpn.fastest.feedback.api.IFeedbackService;

import app.vpnservice.init.AppInitializer;
import app.vpnservice.util.AppVersion;
import app.vpnservice.util.CountryUtil;
import app.vpnservice.util.EventTracker;
import app.vpnservice.util.net.HttpConfig;
import app.vpnservice.util.net.NetworkInfo;
import app.vpnservice.util.net.SslConfig;
import app.vpnservice.util.prefs.FeatureFlags;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import app.core.service.ServiceLocator;
import app.util.AppContextHolder;
import app.util.MarketChannel;

import java.io.IOException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONStringer;

import tv.athena.klog.api.KLog;

public enum  MetricsReport {
    instance;
    private static final String TAG = "MetricsReport" ;

    /**
     * Null or empty names are dropped; a reconnect error is sent with success false, which later
     * leads to feedback.
     */
    public void reportReconnectError(String errorName) {
        if ((errorName != null) && !errorName.isEmpty()) {
            this.reportMetricsReturnCode("reconnect", errorName, 0L, false);
        }
    }
    /**
     * Uri reconnect with return code "0" makes the response callback return before any feedback.
     */
    public void reportReconnectSuccess() {
        this.reportMetricsReturnCode("reconnect", "0", 0L, true);
    }
    /**
     * Null or empty names are ignored; other names are also logged as a connect_error event before
     * the metric is sent.
     */
    public void reportConnectError(String errorName) {
        if ((errorName != null) && !errorName.isEmpty()) {
            Bundle bundle = new Bundle();
            bundle.putString("errorName", errorName);
            EventTracker.logEvent("connect_error", bundle);
            this.reportMetricsReturnCode("connect", errorName, 0L, false);
        }
    }

    /**
     * startTime must come from System.currentTimeMillis; a start at 5000 ms reported at 7500 ms
     * sends reqtime 2500.
     */
    public void reportConnectSuccess( long startTime) {
        long elapsedMs = System.currentTimeMillis() - startTime;
        this.reportMetricsReturnCode("connect", "0", elapsedMs, true);
    }

    /**
     * Sent with success true, so an invalid-usage report never leads to feedback.
     */
    public void reportInvalidUsage(String reason) {
        if ((reason != null) && !reason.isEmpty()) {
            this.reportMetricsReturnCode("invalidusage", reason, 0L, true);
        }
    }

    /**
     * Same as the five-argument form with a null remark, so the JSON carries no remark key.
     */
    public void reportMetricsReturnCode( String uri, String returnCode, long elapsedMs,  boolean success) {
        this.reportMetricsReturnCode(uri, returnCode, elapsedMs, success, null);
    }

    /**
     * remark may be null.
     */
    public void reportMetricsReturnCode( String uri, String returnCode, long elapsedMs, boolean success, String remark) {
        FeatureFlags featureFlags = null;
        boolean testEnv;
        if(featureFlags == null) {
            testEnv = false;
        } else {
            testEnv = featureFlags.isTestEnv();
        }
        Map<String, String> params = this.buildQueryParams(uri, returnCode, elapsedMs, remark);
        StringBuilder stringBuilder = new StringBuilder();
        String reportQueryUrl;
        String reportQueryUrlTest = "https://metrics-test.example/metrics/api/v1/connect_metrics";
        String reportQueryUrlReal = "https://metrics.example/metrics/api/v1/connect_metrics";
        if(testEnv) {
            reportQueryUrl = reportQueryUrlTest;
        } else {
            reportQueryUrl = reportQueryUrlReal;
        }
        stringBuilder.append(reportQueryUrl).append("?");
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String > e : params.entrySet()) {
                // Values are added as given: reqdata, counterdata and flatdata are already
                // URL-encoded by buildQueryParams, and the rest are raw.
                stringBuilder.append(e.getKey())
                        .append("=")
                        .append(e.getValue());
                stringBuilder.append("&");
            }
        }
        // Cuts the trailing '&' after the last pair, or the '?' if there were no pairs;
        // act=mmetric and time=1000 give ...?act=mmetric&time=1000. The pair order follows HashMap
        // iteration, which is not fixed.
        String url = stringBuilder.substring(0, stringBuilder.length() - 1);
        
        try {
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            requestBuilder.get();
            Request request = requestBuilder.build();
            Log.e(TAG,  request.headers().toString());
            
            // A new client is built for each report, with a 20 s connect timeout, a 10 s read
            // timeout and an HttpConfig interceptor set to 3 retries 3000 ms apart.
            OkHttpClient client = new OkHttpClient().newBuilder()
                    .connectTimeout(20L, TimeUnit.SECONDS)
                    .readTimeout(10L, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true) 
                    .addInterceptor(new HttpConfig.Builder().setRetryCount(3).setDelay(3000L).build())
                    .hostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String s, SSLSession sslSession) {
                            return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
                        }
                    })
                    .sslSocketFactory(SslConfig.getSocketFactory(), SslConfig.getTrustManager())
                    .build();
            // enqueue returns at once, and the callbacks below run later on an OkHttp background
            // thread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure( Call call,  IOException e) {
                }

                @Override
                public void onResponse( Call call,  Response response) {
                    // Closed first because only the status code and message are read, which frees
                    // the connection.
                    response.body().close();
                    if (response.code() == 200) {
                        Log.e(TAG, "Metrics report succeeded");
                    } else {
                        Log.e(TAG, String.format("Metrics report failed, code=%d msg=%s", 
                                response.code(), response.message()));
                    }

                    // A successful connect or reconnect ends here, and every other report goes on
                    // to the feedback check.
                    if (("connect".equals(uri) || "reconnect".equals(uri)) && "0".equals(returnCode)) {
                        return;
                    }

                    // Feedback is submitted for every report sent with success false, whatever the
                    // HTTP status was.
                    if (!success) {
                        // A connect error yields text like #<mac>#uri:connect, returnCode:<error>,
                        // timeInMs:0.
                        String content = String.format("#%s#uri:%s, returnCode:%s, timeInMs:%d", AppInitializer.getMac(), uri, returnCode, elapsedMs);
                        FeedbackData data = new FeedbackData.Builder("example-app-android", 0L, content)
                                .setContact("")
                                .setChannel(MarketChannel.getChannel(AppContextHolder.getContext()))
                                .setType("0")
                                .setListener(new FeedbackData.FeedbackStatusListener() {
                                    @Override
                                    public void onFail( FailReason reason) {
                                        Log.e(TAG, "feedback FailReason:" + reason.toString());
                                    }

                                    @Override
                                    public void onSuccess() {
                                        Log.d(TAG, "feedback success");
                                    }
                                }).build();
                        // The listener only logs the outcome of the submission.
                        ServiceLocator.instance.get(IFeedbackService.class).submit(data);
                    }
                }
            });
        } catch(Exception e) {
            // Failures while building the client or enqueuing are only logged, and nothing is
            // retried here.
            Log.e(TAG, String.format("Metrics report failed,%s", e.toString()));
        } catch(Throwable e) {
            Log.e(TAG, String.format("Metrics report failed,%s", e.toString()));
            return;
        }
    }

    /**
     * The clock is read once, so time, clienttime and the key share one seconds value; at 1000 s
     * the key is the MD5 of mmetric1000 followed by the fixed suffix.
     */
    public final HashMap<String, String > buildQueryParams( String uri, String returnCode, long elapsedMs,String remark) {
        long timeSeconds = System.currentTimeMillis() / 1000L;
        String signKey = this.createSignKey(timeSeconds);
        int sysCode = this.getSysCode();
        String reportData = this.buildReportData(uri, returnCode, elapsedMs, remark);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("act", "mmetric");
        hashMap.put("time", String.valueOf(timeSeconds));
        hashMap.put("key", signKey);
        hashMap.put("sdkver", "1.0");
        hashMap.put("ver", AppVersion.getVersion());
        hashMap.put("osver", String.format("Android%s", Build.VERSION.RELEASE));
        hashMap.put("mac", AppInitializer.getMac());
        hashMap.put("sys", String.valueOf(sysCode));
        hashMap.put("reqdata", reportData);
        hashMap.put("counterdata", this.urlEncode("[]"));
        hashMap.put("flatdata", this.urlEncode("[]"));
        String netType = NetworkInfo.getNetType();
        hashMap.put("clienttime", String.valueOf(timeSeconds));
        hashMap.put("net", netType);
        hashMap.put("model", this.nullToEmpty(Build.MODEL));
        hashMap.put("sjp", Build.MANUFACTURER);
        // The operator is looked up only for network types other than unknown and WIFI; both of
        // those send unknown.
        if (!netType.equals("unknown") && !netType.equals("WIFI")) {
            hashMap.put("netprovider", NetworkInfo.getOperator());
        } else {
            hashMap.put("netprovider", "unknown");
        }
        return hashMap;
    }

    public final int getSysCode() {
        return 2;
    }

    /**
     * Locale.ENGLISH makes the seconds print in ASCII digits whatever the device locale.
     */
    public final String createSignKey(long seconds) {
        String signKey = String.format(Locale.ENGLISH,
                "%s%dYOUR_SIGN_SALT",
                "mmetric",
                seconds);
        return this.md5(signKey).toLowerCase();
    }

    /**
     * Hashes str in the platform default encoding and returns 32 lowercase hex digits. Null or
     * empty input throws IllegalArgumentException, and a missing MD5 provider gives an empty
     * string.
     */
    public final String md5(String str) {
        if (str == null || str.length() == 0) {
            throw new IllegalArgumentException("String to encript cannot be null or zero length");
        }
        StringBuffer hexString = new StringBuffer();
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            instance.update(str.getBytes());
            byte[] digest = instance.digest();
            for (int i = 0; i < digest.length; i++) {
                // Bytes below 16 get a leading zero so each takes two digits: 0x0a becomes 0a, not
                // a.
                if ((digest[i] & 255) < 16) {
                    hexString.append("0" + Integer.toHexString(digest[i] & 255));
                } else {
                    hexString.append(Integer.toHexString(digest[i] & 255));
                }
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hexString.toString();
    }

    /**
     * Returns a URL-encoded one-element array such as
     * [{"scode":50217,"uri":"connect","reqtime":0,"ret":"0",...}], or null if building the JSON
     * throws.
     */
    public final String buildReportData( String uri, String returnCode, long elapsedMs, String remark) {
        try {
            JSONStringer stringer = new JSONStringer();
            stringer.array();
            stringer.object();
            stringer.key("scode").value(50217L);
            stringer.key("uri").value(uri);
            stringer.key("reqtime").value(elapsedMs);
            stringer.key("ret").value(returnCode);
            // rtime is in milliseconds, unlike the seconds used in the query.
            stringer.key("rtime").value(System.currentTimeMillis());
            stringer.key("country").value(CountryUtil.getCountry(VPNApplication.getAppContext()));
            if(remark != null){
                stringer.key("remark").value(remark);
            }
            stringer.endObject();
            stringer.endArray();
            return this.urlEncode(stringer.toString());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Form-style UTF-8 encoding, so spaces become +; on failure it logs the input and returns the
     * literal text Fake encode.
     */
    public final String urlEncode( String str) {
        try {
            return URLEncoder.encode(str, "utf-8");
        } catch (Exception e) {
            KLog.e(TAG, "origData:" + str + " ,error:" + e.getMessage());
            return "Fake encode";
        }
    }

    public final String nullToEmpty( String str) {
        return str == null ? "" : str;
    }

    /**
     * success is true, so ratings never lead to feedback; a non-null remark goes into the JSON.
     */
    public void reportRate( int rateValue, String remark) {

        // The rating value is sent as the return code.
        this.reportMetricsReturnCode("rate", "" + rateValue, 0L, true,remark);
    }
}
