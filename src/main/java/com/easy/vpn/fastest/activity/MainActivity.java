/*
 * Drives the main VPN screen: one button toggles connecting and disconnecting, alongside a server
 * selector, a running connection timer, banner ads and rating prompts. A connect goes through
 * toggleConnection. For stunnel servers it then passes through StunnelIntentService and returns
 * via onStunnelEvent, then continues to requestVpnPermission, the system VPN consent result in
 * onActivityResult, and bindVpnService, which starts a 20-second response timeout. Results from
 * the bound OpenVpnService arrive through the callback registered in serviceConnection and all end
 * in updateConnectStatus, which owns the connectStatus/connectAction state. One main-thread
 * handler carries both that timeout and the per-second connectTimer, so every
 * removeCallbacksAndMessages(null) cancels both.
 */
package com.easy.vpn.fastest.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.easy.vpn.fastest.R;
import com.easy.vpn.fastest.VPNApplication;
import com.easy.vpn.fastest.activity.base.DoughnutProgress;
import com.easy.vpn.fastest.openvpn3.util_pc_android.ProtoEnum;
import com.easy.vpn.fastest.openvpn3.util_pc_android.Util;
import com.easy.vpn.fastest.serverlist.ServerOption;
import com.easy.vpn.fastest.serverlist.ServerSelectActivity;
import com.easy.vpn.fastest.service.OpenVPNService;
import com.easy.vpn.fastest.utils.MetricsReport;
import com.easy.vpn.fastest.utils.rate.RateInfo;
import com.easy.vpn.ssltunnel.service.StunnelIntentService;

import app.vpnservice.ActivityCallback;
import app.vpnservice.OpenVpnService;
import app.vpnservice.ads.AdConfig;
import app.vpnservice.control.TokenTestController;
import app.vpnservice.ui.ExitDialog;
import app.vpnservice.ui.RateDialog;
import app.vpnservice.ui.base.BaseActivity;
import app.vpnservice.util.AnimatorHelper;
import app.vpnservice.util.ConnectionManager;
import app.vpnservice.util.EventTracker;
import app.vpnservice.util.ServerLoader;
import app.vpnservice.util.StringUtils;
import app.vpnservice.util.TimeFormatter;
import app.vpnservice.util.dialog.AutoStartDialog;
import app.log.Logger;
import app.vpnservice.util.net.NetworkChecker;
import app.vpnservice.util.prefs.FeatureFlags;
import app.vpnservice.util.rate.RateStore;
import app.vpntunnel.event.StunnelStatusEvent;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import app.annotations.RuntimeMethodAnnotation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import tv.athena.klog.api.KLog;

/**
 * Implements ConnectionManager.Listener so that server lists and login requests can be delivered
 * through onServerListReceived and onLoginRequired.
 */
public class MainActivity extends BaseActivity implements ConnectionManager.Listener {

    public DoughnutProgress loadingProgress;
    public TextView statusText;

    public TextView connectTimeView;

    public LinearLayout adContainer;
    public AdView adView;

    public ImageView settingButton;

    public ObjectAnimator animator;
    public ImageView titleImage;

    /**
     * Start of the current connection in milliseconds, as reported by the service; connectTimer
     * measures elapsed time from it.
     */
    public long connectStartTime;
    /**
     * Elapsed connected time in seconds; zero means nothing is being timed, which
     * updateConnectStatus checks before adopting a new start time.
     */
    public long connectDuration;

    public ImageView leftLine;
    public ImageView rightLine;

    public boolean autoSelectMode = false;
    public ServerOption selectedServer;

    public OpenVPNService.ConnectStatus connectStatus = OpenVPNService.ConnectStatus.uninit;
    /**
     * Records which user request is in flight; updateConnectStatus resets it to idle on every
     * call, and the server selector only opens while it is idle.
     */
    public OpenVPNService.ConnectAction connectAction = OpenVPNService.ConnectAction.idle;
    public boolean autoConnect = false;
    /**
     * Cleared in requestVpnPermission before each attempt and set by notifyResult or
     * onServiceDisconnected; the 20-second timeout fires its failure path only while this is still
     * false.
     */
    public boolean serviceResponded = false;

    /**
     * Shared by the connect timeout and connectTimer, so clearing it stops both at once.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Set only by a list flagged as coming from the server, so the built-in fallback list leaves
     * it false and the selector retries the load.
     */
    public boolean serverListFetched = false;

    public RateDialog rateDialog = null;
    public ExitDialog exitDialog = null;

    public OpenVpnService vpnService = null;

    /**
     * The same connection object is bound from the application context in onCreate and again from
     * the activity in bindVpnService; both bindings deliver here.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            vpnService = OpenVpnService.OpenVpnServiceStub.asInterface(service);
            try {
                // Syncs the screen with whatever state the service already holds. The status
                // string "onServiceConnected" is one that updateConnectStatus does not treat as a
                // failure while connecting.
                runOnUiThread(() -> {
                    try {
                        Map<String, Object> connectInfo = vpnService.getConnectionInfo();
                        updateConnectStatus((Boolean) connectInfo.get("ConnectStatus"), (Long) connectInfo.get("ConnectStart"), "onServiceConnected");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
                vpnService.registerCallback(new ActivityCallback.ActivityCallbackStub() {
                    @Override
                    public void onStarted() {

                    }

                    @Override
                    public void notifyResult(boolean optSuccess, long timestamp, String optStr) {
                        // Marks that the service answered so a pending timeout does nothing;
                        // clearing the handler also stops connectTimer, which updateConnectStatus
                        // reposts when the result is a success.
                        serviceResponded = true;
                        handler.removeCallbacksAndMessages(null);
                        runOnUiThread(() -> updateConnectStatus(optSuccess, timestamp, optStr));
                    }

                    @Override
                    public void onMessage(String message) {
                        KLog.i(TAG, "BeforeConnect:" + message);
                    }

                    @Override
                    public void notifyStatus(String errStr, boolean hasError) {
                        KLog.w(TAG, errStr + ", " + hasError);

                        if (hasError) {
                            MetricsReport.instance.reportConnectError(errStr);
                        }

                        // With connected false, updateConnectStatus ignores the timestamp
                        // argument, so the negative number here only fills the slot. runOnUiThread
                        // goes through the activity's own queue, so clearing handler next does not
                        // cancel this update.
                        runOnUiThread(() -> updateConnectStatus(false, -199L, errStr));
                        handler.removeCallbacksAndMessages(null);
                    }

                });
            } catch (Exception e) {
                KLog.e(TAG, "Failed to register callback", e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            KLog.d(TAG, "onServiceDisconnected");
            // A lost service counts as a response so the timeout does not report a second failure
            // on top of this disconnect.
            serviceResponded = true;
            handler.removeCallbacksAndMessages(null);
            vpnService = null;
            runOnUiThread(() -> updateConnectStatus(false, -6L, ""));
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent serviceIntent = new Intent(getApplicationContext(), OpenVPNService.class);
        // Started before binding because a bind with flags 0 does not create the service itself.
        startService(serviceIntent);
        getApplicationContext().bindService(serviceIntent, serviceConnection, 0);

        // Runs before ServerLoader.load so a server (saved or fallback) is already selected and
        // shown while the remote list loads.
        loadSavedServer();
        ServerLoader.load(this, this);
        updateAutoModeBackground();
        initAds();
    }

    private static final String TAG = "MainActivity";

    @Override
    public void initListeners() {
        // Relies on initViews having already assigned loadingProgress and titleImage.
        loadingProgress.setOnClickListener(v -> {
            toggleConnection();
        });

        settingButton = findViewById(R.id.Setting);
        settingButton.setOnClickListener(v -> {
            EventTracker.logEvent("btn_setting", null);
            stopAnimator();
            startActivity(new Intent(MainActivity.this, AboutActivity.class));
        });

        findViewById(R.id.select_button).setOnClickListener(v -> {
            // Server changes are allowed only when disconnected or never initialised and no
            // connect or disconnect request is pending.
            if ((connectStatus == OpenVPNService.ConnectStatus.disconnect || connectStatus == OpenVPNService.ConnectStatus.uninit) && connectAction == OpenVPNService.ConnectAction.idle) {
                // Retries the remote list when only the built-in fallback has been seen so far.
                if (!serverListFetched) {
                    ServerLoader.load(MainActivity.this, MainActivity.this);
                }
                EventTracker.logEvent("btn_select_server", null);

                ServerSelectActivity.start(this);
            } else {
                Toast.makeText(MainActivity.this, R.string.select_only_at_disconnected, Toast.LENGTH_SHORT).show();
            }
        });

        titleImage.setOnClickListener(v -> {
            TokenTestController.getInstance().onTitleClick();
        });

        connectTimeView = findViewById(R.id.connect_time);
        Typeface mFace = Typeface.createFromAsset(getAssets(), "fonts/DINCond-Black.otf");
        connectTimeView.setTypeface(mFace);

        // 点击评分
        findViewById(R.id.rate_now).setOnClickListener(v -> {
            EventTracker.logEvent("btn_rate", null);
            showRateDialog(RateStore.getRateInfo(), false);
        });

        startSettingAnimation();
    }

    /**
     * Any status other than disconnect, including uninit, connecting and connected, takes the
     * disconnect path. For example, a tap during connecting sets disconnecting and calls stopVpn.
     */
    public final void toggleConnection() {
        if (connectStatus == OpenVPNService.ConnectStatus.disconnect) {
            loadingProgress.startLoading();
            connectAction = OpenVPNService.ConnectAction.toConnect;
            connectStatus = OpenVPNService.ConnectStatus.connecting;
            statusText.setText(getString(R.string.connecting));
        } else {
            connectAction = OpenVPNService.ConnectAction.toDisconnect;
            connectStatus = OpenVPNService.ConnectStatus.disconnecting;
            statusText.setText(getString(R.string.disconnecting));
        }

        // Branches on the action just chosen so that the event logging and the service call match
        // the new state.
        if (connectAction == OpenVPNService.ConnectAction.toDisconnect) {
            Bundle bundle = new Bundle();
            bundle.putLong("connection_duration", connectDuration);
            EventTracker.logEvent("btn_disconnect", bundle);

            disconnectVpn();
        } else if (connectAction == OpenVPNService.ConnectAction.toConnect) {
            Logger.i(TAG, "NetUtils.isNetworkConnected():" + NetworkChecker.isConnected());
            if (selectedServer == null) {
                Toast.makeText(this, R.string.no_server_select, Toast.LENGTH_SHORT).show();
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putString("server_ip", selectedServer.getIp());
            bundle.putString("proto", selectedServer.getProto());
            EventTracker.logEvent("btn_connect", bundle);

            // A missing network reports a failure at once: updateConnectStatus sees connecting
            // with a non-empty message, shows connect_fail, toasts the text and returns to
            // disconnect.
            if (!NetworkChecker.isConnected()) {
                updateConnectStatus(false, -3L, getString(R.string.network_error));
                return;
            }

            // Stunnel servers first start the tunnel; VPN permission is requested later from
            // onStunnelEvent once a matching success event arrives. Other protocols go straight to
            // permission.
            if (ProtoEnum.STUNNEL.getProto().equals(selectedServer.getProto())) {
                StunnelIntentService.startTunnel(this, selectedServer.getIp(), selectedServer.getPort());
            } else {
                requestVpnPermission();
            }
        }
    }

    public final void startConnectTimeout() {
        // Removes any earlier timeout (and connectTimer) so only one 20-second check is pending.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(() -> {
            KLog.w(TAG, "check Connect Timeout", serviceResponded);
            // Example: bindVpnService at t=0 with no callback by t=20 s reports the timeout text
            // as a failure, stops the VPN, and may switch protocol for the next try.
            if (!serviceResponded) {
                KLog.w(TAG, "no response from service");
                updateConnectStatus(false, -4L, getString(R.string.timeout));
                disconnectVpn();

                // The protocol switch happens only while FeatureFlags reports the fallback as not
                // yet done.
                if (!FeatureFlags.isProtocolFallbackDone()) {
                    switchToOtherProtocolServer();
                }

                MetricsReport.instance.reportConnectError("timeout");
                EventTracker.logEvent("connect_timeout", null);
            }
        }, 20000);
    }

    public final void disconnectVpn() {
        try {
            // Skipped when no service is bound; remote failures are logged rather than thrown so
            // the caller's state update proceeds.
            if (vpnService != null) {
                vpnService.stopVpn();
            }
        } catch (Exception e) {
            KLog.e(TAG, "Failed to disconnectVPN: ", e);
        }
    }

    /**
     * Also writes false to the animation setting in FeatureFlags, besides ending any running
     * animator.
     */
    public final void stopAnimator() {
        if (animator != null) {
            animator.end();
        }
        FeatureFlags.setAnimationEnabled(false);
    }

    /**
     * The banner view is created in code and added to the container from the layout; the first ad
     * request is sent only after the Mobile Ads SDK reports initialisation complete.
     */
    public final void initAds() {
        adContainer = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(AdConfig.bannerAdUnitId);
        adView.setAdSize(AdConfig.getAdSize(R.dimen.qb_px_96));
        adContainer.addView(adView);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (adView.getResponseInfo() != null) {
                    String className = adView.getResponseInfo().getMediationAdapterClassName();
                    KLog.d(TAG, "Banner adapter class name: " + className);
                }

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                KLog.d(TAG, "Banner onAdFailedToLoad: " + errorCode);
            }
        });

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(VPNApplication.getAppContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                KLog.d(TAG, "ad onInitializationComplete: " + initializationStatus.toString());
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
        });
    }


    public final void startSettingAnimation() {
        if (FeatureFlags.shouldShowSettingAnimation()) {
            animateView(settingButton, 1.0f, 1.05f, 30.0f, 1000);
        }
    }

    /**
     * Called from onResume, which runs after onCreate has created adView through initAds.
     */
    public final void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    public final void updateAutoModeBackground() {
        View autoModeBtn = findViewById(R.id.tv_auto_mode);
        autoModeBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_auto_select));
    }

    /**
     * Name and flag are updated only when a server is selected, while the auto-mode badge always
     * follows autoSelectMode.
     */
    public final void updateServerView() {
        if (selectedServer != null) {
            ((TextView) findViewById(R.id.tv_server_name)).setText(selectedServer.getName());
            ((ImageView) findViewById(R.id.iv_flag)).setImageResource(selectedServer.getFlag(VPNApplication.getAppContext()));
        }

        findViewById(R.id.tv_auto_mode).setVisibility(autoSelectMode ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Restores the persisted selection. When none is stored, a random server is picked from a
     * built-in two-entry list (one stunnel, one udp) and auto mode is switched on.
     */
    public final void loadSavedServer() {
        autoSelectMode = FeatureFlags.isAutoSelect();
        selectedServer = FeatureFlags.getSelectedServer();

        if (selectedServer == null) {
            // Passed as not-from-server, so serverListFetched stays false and the selector will
            // still fetch the remote list.
            onServerListReceived("[{\"locale\":\"SG\",\"ip\":\"203.0.113.10\",\"desc\":\"1\",\"proto\":\"stunnel\",\"port\":\"443\"},{\"locale\":\"SG\",\"ip\":\"203.0.113.11\",\"desc\":\"2\",\"proto\":\"udp\",\"port\":\"1194\"}]", false);
        }

        // Seeds the stored server JSON when it is empty so the protocol fallback later has a list
        // to draw from.
        if ("".equals(FeatureFlags.getServerJson())) {
            FeatureFlags.setServerJson("[{\"locale\":\"SG\",\"ip\":\"203.0.113.10\",\"desc\":\"1\",\"proto\":\"stunnel\",\"port\":\"443\"},{\"locale\":\"SG\",\"ip\":\"203.0.113.11\",\"desc\":\"2\",\"proto\":\"udp\",\"port\":\"1194\"}]");
        }

        updateServerView();
    }

    /**
     * Picks a random server whose protocol differs from the current one, then saves and shows it.
     * Example: selected stunnel with a stored list of [stunnel, udp] leaves one candidate, so udp
     * is chosen. It returns unchanged with fewer than two servers or no other protocol.
     */
    public final void switchToOtherProtocolServer() {
        KLog.d(MainActivity.TAG, FeatureFlags.getServerJson());
        List<ServerOption> servers = FeatureFlags.getServerList();
        if (servers.size() <= 1) {
            return;
        }

        List<ServerOption> result = new ArrayList<>();
        for (ServerOption server : servers) {
            // Compares against selectedServer, which is set whenever this runs from the timeout
            // started in bindVpnService.
            if (!server.getProto().equals(selectedServer.getProto())) {
                result.add(server);
            }
        }

        if (result.size() == 0) {
            return;
        }

        Random random = new Random();
        random.setSeed(System.currentTimeMillis());
        selectedServer = result.get(random.nextInt(result.size()));
        FeatureFlags.saveSelectedServer(selectedServer);

        runOnUiThread(this::updateServerView);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // Requests a fresh banner each time the screen returns to the foreground.
        loadAd();
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        KLog.d(TAG, "activity onStop");
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    public final void showExitDialog() {
        View rootView = getWindow().getDecorView();
        // The dialog is created once and reused on later back presses.
        if (exitDialog == null) {
            exitDialog = new ExitDialog(this);
        }
        exitDialog.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onDestroy() {
        KLog.d(TAG, "activity onDestroy");
        // Failures while unbinding are logged so that super.onDestroy still runs.
        try {
            // The onCreate binding is held by the application context. The callback is dropped
            // before the screen's own unbind, which throws when the screen never bound.
            getApplicationContext().unbindService(serviceConnection);
            if (vpnService != null) {
                vpnService.unregisterCallback();
            }
            if (selectedServer != null) {
                unbindService(serviceConnection);
            }
        } catch (Exception e) {
            KLog.e(TAG, "onDestroy: ", e);
        }

        super.onDestroy();
    }

    /**
     * requestVpnPermission方法中申请权限
     */
    public final void requestVpnPermission() {
        // Reset here so a timeout from this attempt is judged only by callbacks that arrive after
        // it.
        serviceResponded = false;
        // prepare returns null when consent is already granted, so binding happens at once;
        // otherwise the system dialog's answer returns to onActivityResult with request code 1.
        Intent intent = VpnService.prepare(MainActivity.this);
        if (intent != null) {
            startActivityForResult(intent, 1);
        } else {
            bindVpnService();
        }
    }

    public final void bindVpnService() {
        // Requires selectedServer to be set, which holds on both paths that reach here from
        // toggleConnection.
        KLog.i(TAG, "selectOption: " + selectedServer.toString());
        String ip = selectedServer.getIp();
        String port = selectedServer.getPort();
        String proto = selectedServer.getProto();

        // The bind intent is built from the selected server's ip, port and protocol.
        Intent intent = TokenTestController.getInstance().createBindIntent(this, ip, port, proto);

        bindService(intent, serviceConnection, 0);

        // The timeout starts only once the bind has been issued.
        startConnectTimeout();
    }

    /**
     * 用户允许使用vpn后的回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                bindVpnService();
            } else {
                // A refused consent is reported as a failure; updateConnectStatus shows
                // connect_fail and toasts the message.
                updateConnectStatus(false, -5L, getString(R.string.no_auth_start_vpn));
            }
        } else if (requestCode == 38183) {
            // Only an OK result carrying data changes the selection; the chosen server and
            // auto-mode flag are both persisted before the view refreshes.
            if (data != null && (resultCode == RESULT_OK)) {
                selectedServer = (ServerOption) data.getSerializableExtra("SelectServer");
                if (selectedServer != null) {
                    Logger.i(TAG, "mSelectServerOption:" + selectedServer.toString());
                }

                autoSelectMode = data.getBooleanExtra("AutoSelectMode", false);
                FeatureFlags.setAutoSelect(autoSelectMode);
                FeatureFlags.saveSelectedServer(selectedServer);

                updateServerView();
            } else {
                KLog.i(TAG, "data:" + data + "  resultCode:" + resultCode);
            }
        }
    }


    public final void updateStatusView(int status) {
        // Any id other than R.string.Disconnected gets the connected text, colour and line images.
        if (status == R.string.Disconnected) {
            statusText.setText(getString(R.string.Disconnected));
            statusText.setTextColor(getResources().getColor(R.color.btn_color_normal));

            leftLine.setImageResource(R.drawable.left_line);
            rightLine.setImageResource(R.drawable.right_line);

        } else {
            statusText.setText(R.string.connected);
            statusText.setTextColor(getResources().getColor(R.color.color_connected));

            leftLine.setImageResource(R.drawable.left_line_connected);
            rightLine.setImageResource(R.drawable.right_line_connected);
        }
    }

    /**
     * 连接状态回调
     *
     * @param connected      连接是否成功
     * @param connectStart   连接成功开始的时间戳
     * @param status         状态码或错误码
     */

    public final void updateConnectStatus(boolean connected, long connectStart, String status) {
        // Every result ends here. A success starts or keeps the timer and marks connected. A
        // non-success moves the state machine according to the current status and the message, and
        // every call returns connectAction to idle.
        KLog.w(TAG, "update connect status: " + connected + ", connectedTime:" + connectStart
                + ", extraStr:" + (StringUtils.isEmpty(status) ? "null" : status));
        KLog.w(TAG, "mCurrentConnectStatus: " + connectStatus);
        if (connected) {
            loadingProgress.setLoading(connected);
            try {
                // A new start time is adopted only when nothing is being timed, so a repeated
                // success report keeps the original start. For example, a start of 1 000 000 ms
                // seen at 1 005 000 ms shows 5 seconds.
                if (connectDuration == 0) {
                    connectStartTime = connectStart;
                }
                // A start of zero or less leaves the timer stopped, for example when the service
                // reports connected without a start time.
                if (connectStartTime > 0) {
                    connectTimeView.setTextColor(getResources().getColor(R.color.connected_color));
                    handler.post(connectTimer);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            connectStatus = OpenVPNService.ConnectStatus.connected;

            updateStatusView(R.string.connected);
        } else {

            // "CONNECTING" is an interim report that keeps the attempt alive; any other message
            // resets the timer display.
            if (!"CONNECTING".equals(status)) {
                // While connecting, the handler is left alone so the pending 20-second timeout
                // survives interim reports.
                if (connectStatus != OpenVPNService.ConnectStatus.connecting) {
                    handler.removeCallbacksAndMessages(null);
                }

                connectDuration = 0;
                connectTimeView.setText("00:00:00");
                connectTimeView.setTextColor(getResources().getColor(R.color.disconnect_color));
            } else {
                connectStatus = OpenVPNService.ConnectStatus.connecting;
                statusText.setText(getString(R.string.connecting));
            }

            // disconnecting completes to disconnect; uninit and connected also fall to disconnect.
            // Connecting stays connecting for an empty message or for "CONNECTING",
            // "onServiceConnected" and "AUTH_FAIL_TOKEN_EXPIRED".
            if (connectStatus == OpenVPNService.ConnectStatus.disconnecting) {
                loadingProgress.setLoading(connected);

                connectStatus = OpenVPNService.ConnectStatus.disconnect;

                updateStatusView(R.string.Disconnected);
            } else if (connectStatus == OpenVPNService.ConnectStatus.connecting) {
                // An empty message shows the disconnected view but leaves connectStatus as
                // connecting.
                if (status == null || status.isEmpty()) {
                    updateStatusView(R.string.Disconnected);
                    loadingProgress.setLoading(connected);
                } else if (!"CONNECTING".equals(status) && !"onServiceConnected".equals(status) && !"AUTH_FAIL_TOKEN_EXPIRED".equals(status)) {
                    statusText.setText(R.string.connect_fail);

                    connectStatus = OpenVPNService.ConnectStatus.disconnect;

                    loadingProgress.setLoading(connected);
                    Toast.makeText(this, status, Toast.LENGTH_SHORT).show();
                }
            } else if (connectStatus == OpenVPNService.ConnectStatus.uninit) {
                updateStatusView(R.string.Disconnected);

                connectStatus = OpenVPNService.ConnectStatus.disconnect;
            } else {
                updateStatusView(R.string.Disconnected);

                connectStatus = OpenVPNService.ConnectStatus.disconnect;

                loadingProgress.setLoading(connected);
            }

            // An expired token stops the tunnel and opens login, whatever branch ran above.
            if (status != null && status.equals("AUTH_FAIL_TOKEN_EXPIRED")) {
                KLog.w(TAG, "AUTH_FAIL_TOKEN_EXPIRED");
                disconnectVpn();
                ConnectionManager.showLogin(this);
            }
        }

        connectAction = OpenVPNService.ConnectAction.idle;

        // Re-triggers the connect button after each status update while this flag is on.
        if (autoConnect) {
            Util.sleep(200);
            loadingProgress.performClick();
        }
    }

    /**
     * Each tick recomputes whole seconds from connectStartTime rather than counting ticks.
     * Example: a start 65 000 ms ago gives 65. It reposts itself every second until a handler
     * clear stops it.
     */
    public Runnable connectTimer = new Runnable() {
        @Override
        public void run() {
            connectDuration = (System.currentTimeMillis() - connectStartTime) / 1000;
            runOnUiThread(() -> {
                // Every tick offers the elapsed seconds to the interstitial/rate check.
                maybeShowInterstitial((int) connectDuration);
                connectTimeView.setText(TimeFormatter.format((int) connectDuration));
            });
            if (connectStartTime > 0) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Does nothing for a null view; the animator is kept in a field so stopAnimator can end it.
     */
    public final void animateView(View view, float from, float to, float degree, long duration) {
        if (view == null) {
            return;
        }
        animator = AnimatorHelper.createAnimator(view, from, to, degree);
        animator.setDuration(duration);
        animator.start();
        animator.setRepeatCount(10);
    }

    @RuntimeMethodAnnotation
    public void onStunnelEvent(StunnelStatusEvent event) {
        KLog.i(TAG, "stunnel event:" + event.toString());
        // A failed tunnel start is reported with the event's message and any VPN is stopped.
        if (!event.success) {
            KLog.e(TAG, "stunnel startup failed:");
            updateConnectStatus(false, -9L, event.message);
            disconnectVpn();
            return;
        }

        // Only an event matching the current server's ip and port continues to VPN permission;
        // events for other servers are ignored.
        if (event.ip != null && event.ip.equals(selectedServer.getIp())) {
            if (event.port != null && event.port.equals(selectedServer.getPort())) {
                requestVpnPermission();
            }
        }
    }

    @Override
    public void onServerListReceived(String jsonString, boolean isFromServer) {
        // Parses the list and keeps the current server if the list contains it. Otherwise it picks
        // one at random, switches on auto mode and persists both. An empty or unparsable list
        // changes nothing.
        List<ServerOption> servers = FeatureFlags.parseServerList(jsonString);
        if (servers == null || servers.isEmpty()) {
            Logger.w(TAG, "server option is emtpy");
            return;
        }

        if (isFromServer) {
            serverListFetched = true;
        }

        // Membership uses ServerOption equality, so a saved server missing from a new list is
        // replaced.
        if (selectedServer == null || !servers.contains(selectedServer)) {
            Random random = new Random();
            random.setSeed(System.currentTimeMillis());
            selectedServer = servers.get(random.nextInt(servers.size()));
            autoSelectMode = true;

            FeatureFlags.setAutoSelect(autoSelectMode);
            FeatureFlags.saveSelectedServer(selectedServer);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateServerView();
                }
            });
        }
    }

    @Override
    public void onLoginRequired() {
        // Posted to the UI thread because the listener may be called from elsewhere.
        runOnUiThread(() -> {
            ConnectionManager.showLogin(this);
        });
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        loadingProgress = findViewById(R.id.loading);
        statusText = findViewById(R.id.textViewStatusText);
        statusText.setText(getString(R.string.Disconnected));

        titleImage = findViewById(R.id.title_tv);

        leftLine = findViewById(R.id.left_line);
        rightLine = findViewById(R.id.right_line);

        // The auto-start dialog is shown only on the first launch, and that launch is then marked
        // done.
        if (FeatureFlags.isFirstLaunch()) {
            new AutoStartDialog(this, R.style.dialog).show();
            FeatureFlags.markFirstLaunchDone();
        }
    }

    /**
     * 显示应用评分
     */
    public final void showRateDialog(RateInfo rateInfo, boolean fromInterstitial) {
        View rootView = getWindow().getDecorView();
        // rateInfo is used only when the dialog is first created; later calls reuse that instance
        // and only update fromInterstitial.
        if (rateDialog == null) {
            rateDialog = new RateDialog(this, rateInfo);
        }

        rateDialog.setFromInterstitial(fromInterstitial);
        rateDialog.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }

    /**
     * Once set, no further interstitial flow starts for this activity instance.
     */
    public boolean interstitialShown = false;

    public final void maybeShowInterstitial(int duration) {
        // Checked only on multiples of 20 seconds. Example: 40 passes, 41 does not, and the first
        // 0-second tick also passes. After RateStore approves once, the flow runs and the rate
        // dialog opens when it finishes.
        if (!interstitialShown && duration % 20 == 0) {
            if (RateStore.shouldShow(duration)) {
                interstitialShown = true;
                RateStore.showFlow(this, duration, () -> {
                    runOnUiThread(() -> {
                        showRateDialog(RateStore.getRateInfo(), true);
                    });
                });
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @SuppressLint("CheckResult")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.stress_test) {
            VPNApplication.toggleStressFlag();
            item.setTitle(VPNApplication.stressFlag ? "停止压测" : "启动压测");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
