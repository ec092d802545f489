package com.easy.vpn.fastest.launcher;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.internal.tls.OkHostnameVerifier;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Android's part for the app's services under Robolectric, which records startService and
 * bindService but creates nothing: a started or bound service of this app is created once, started
 * intents reach onStartCommand on the main thread, and a bind gets the binder that onBind returns.
 * Like Android, it checks host names against certificates for HttpsURLConnection's default.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class AndroidHost extends ShadowContextImpl {
    private static final Map<String, Service> services = new HashMap<>();

    static {
        // Android's default hostname check; the JVM's default refuses every host.
        HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier.INSTANCE);
    }
    private static int startId;

    /** The running instance of a service of this app, or null when nothing started or bound it. */
    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> serviceClass) {
        return (T) services.get(serviceClass.getName());
    }

    @Implementation
    @Override
    protected ComponentName startService(Intent intent) {
        ComponentName name = super.startService(intent);
        deliverStart(intent);
        return name;
    }

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection conn, int flags) {
        Service service = running(intent, (flags & Context.BIND_AUTO_CREATE) != 0);
        if (service != null) {
            IBinder binder = service.onBind(intent);
            shadowOf(RuntimeEnvironment.getApplication())
                    .setComponentNameAndServiceForBindServiceForIntent(intent, component(intent), binder);
        }
        return super.bindService(intent, conn, flags);
    }

    private static void deliverStart(Intent intent) {
        Service service = running(intent, true);
        if (service != null) {
            int id = ++startId;
            new Handler(Looper.getMainLooper()).post(() -> service.onStartCommand(intent, 0, id));
        }
    }

    private static ComponentName component(Intent intent) {
        Context app = RuntimeEnvironment.getApplication();
        if (intent.getComponent() != null) {
            return intent.getComponent();
        }
        android.content.pm.ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        return info == null ? null : new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
    }

    @SuppressWarnings("unchecked")
    private static Service running(Intent intent, boolean create) {
        ComponentName name = component(intent);
        if (name == null || !RuntimeEnvironment.getApplication().getPackageName().equals(name.getPackageName())) {
            return null;
        }
        Service service = services.get(name.getClassName());
        if (service == null && create) {
            try {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name.getClassName());
                service = Robolectric.buildService(cls, intent).create().get();
                services.put(name.getClassName(), service);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return service;
    }

    @Resetter
    public static void reset() {
        services.clear();
        startId = 0;
    }
}
