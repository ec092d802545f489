/*
 * Runs an SSL tunnel to a given ip and port inside a foreground IntentService. Callers use
 * startTunnel, which keeps a tunnel already running for that address, or stops the old one and
 * sends an ACTION_START intent. onHandleIntent, on the service's worker thread, reads the extras
 * and starts the shared static StunnelManager. The channel created in createNotificationChannel
 * and the foreground notification use the same channel id. Notification id 1 is posted by
 * startForeground and removed by cancelNotification. stopTunnel and onDestroy stop the manager and
 * drop that notification.
 */
package com.easy.vpn.ssltunnel.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.stunnel.StunnelManager;
import app.ssltunnel.R;

import tv.athena.klog.api.KLog;

public class StunnelIntentService extends IntentService {

   
    /**
     * Static, so the static helpers and the running service act on the same tunnel.
     */
    public final static StunnelManager tunnelManager = new StunnelManager();

 
    private static final String ACTION_START = "com.easy.vpn.ssltunnel.service.action.STARTNOVPN";

    private static final String EXTRA_IP = "com.easy.vpn.ssltunnel.service.key.ip";
    private static final String EXTRA_PORT = "com.easy.vpn.ssltunnel.service.key.port";

    public StunnelIntentService() {
        super("StunnelIntentService");
    }

    
    /**
     * Starts the tunnel service for the given address unless a tunnel for it is already running.
     */
    public static void startTunnel(Context context, String ip, String port) {
        // A null or empty ip or port is only logged, and nothing starts.
        if(ip == null || port == null || ip.isEmpty() || port.isEmpty()) {
            KLog.i("ssltunnel StunnelIntentService", String.format("param is invalid ovpnIP:%s, ovpnPort:%s", ip, port));
            return ;
        }
        // The channel must exist before startForegroundNotification posts on it on Android O and
        // later.
        createNotificationChannel(context);
        boolean isRunning = tunnelManager.isRunningFor(context, ip, port);
        KLog.i("ssltunnel StunnelIntentService", String.format("stunnnel  %s for %s:%s", isRunning ? "running": "dont run", ip, port));

        if(isRunning) {
            // A tunnel for the same address is kept, and notifyStatus is called with true instead
            // of restarting it.
            tunnelManager.notifyStatus(ip, port,true, null);
            return ;
        } else {
            // Any tunnel not running for this address is stopped before the new start.
            tunnelManager.stop(context);
        }
        Intent intent = new Intent(context, StunnelIntentService.class);
        intent.setAction(ACTION_START);
        intent.putExtra(EXTRA_IP, ip);
        intent.putExtra(EXTRA_PORT, port);
        // From Android O a foreground start is required, and the service must then call
        // startForeground soon, which onCreate does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void stopTunnel(Context context) {
        if (tunnelManager != null) {
           tunnelManager.stop(context);
           cancelNotification(context);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            startForegroundNotification();
        }
    }
    public static void cancelNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(1);
        }
    }
    @Override
    public void onDestroy() {
        stopTunnel(this);
        super.onDestroy();
    }

    @Override
    public void onHandleIntent( Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_START.equals(action)) {
                final String ip = intent.getStringExtra(EXTRA_IP);
                final String port = intent.getStringExtra(EXTRA_PORT);
                runTunnel(ip, port);
            }
        }
    }

    public final void runTunnel(String ovpnIP, String ovpnPort) {
        startForegroundNotification();
        tunnelManager.start(this, ovpnIP, ovpnPort);
    }

    public final void startForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNELID = "NOTIFY_QUIKVPN_CHANNEL_1";
            Notification.Builder builder = new Notification.Builder(this).setChannelId(CHANNELID);
            Notification notification = builder.build();
            startForeground(1, notification);
        }
    }

    public static void createNotificationChannel( Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.notification_channel);
            String description = context.getString(R.string.notification_desc);
            String CHANNELID = "NOTIFY_QUIKVPN_CHANNEL_1";
            NotificationChannel channel = new NotificationChannel(CHANNELID,
                    name,
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(description);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }
}
