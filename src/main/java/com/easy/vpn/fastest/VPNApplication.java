/*
 * Sets up process-wide state for the app. attachBaseContext first hands the context to
 * ContextInitializer and stores the application in the static appContext. onCreate then
 * initializes settings, tracking, the app initializer and the Facebook SDK, in that order.
 * appContext stays null until attachBaseContext has run, so getAppContext returns null before
 * that. stressFlag is a process-wide switch that only toggleStressFlag flips, logging the new
 * value each time.
 */
package com.easy.vpn.fastest;

import android.content.Context;
import android.os.Build;

import app.vpnservice.init.AppInitializer;
import app.vpnservice.ui.base.AppSettings;
import app.vpnservice.utils.context.ContextInitializer;
import app.vpnservice.utils.log.TrackerInitializer;

import androidx.appcompat.app.AppCompatDelegate;

import com.facebook.FacebookSdk;

import tv.athena.klog.api.KLog;
import tv.athena.platform.BaseApplication;

public class VPNApplication extends BaseApplication {

    public static boolean stressFlag;
    public static Context appContext;

    static {
        // The static block runs once, when the class loads; below API 21 it lets AppCompat inflate
        // vector drawables from resources.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }

    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void toggleStressFlag() {
        stressFlag = !stressFlag;
        KLog.w("VPNApplication", "stress flag: " + stressFlag);
    }

    @Override
    public String a() {
        return "QuikVPN-android";
    }

    @Override
    public void b() {
    }

    @Override
    public boolean c() {
        return false;
    }

    @Override
    public boolean j() {
        return false;
    }

    @Override
    public boolean i() {
        return true;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        ContextInitializer.init(this);
        // Assigned after super.attachBaseContext, so the static context is available to everything
        // that runs in onCreate.
        appContext = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppSettings.getInstance().init(this);
        TrackerInitializer.init(this);
        KLog.debug = false;
        AppInitializer.init(this);
        KLog.i("VPNApplication", "VPNApplication onCreate 1.1.4 versionCode = 114");
        FacebookSdk.sdkInitialize(this);
    }
}
