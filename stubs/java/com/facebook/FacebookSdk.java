// Stand-in for the Facebook SDK's initialiser (com.facebook.FacebookSdk); it only keeps the
// application context for the share stand-in and contacts nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
