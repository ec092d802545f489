// Stand-in for the Facebook SDK's com.facebook.share.widget.ShareDialog: shares a link by handing
// it to the installed Facebook app's send screen; contacts nothing itself.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public final class ShareDialog {
    static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    static final int REQUEST_CODE = 0xface;
    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
        callbackManager.register(REQUEST_CODE, callback);
    }

    /** Links can be shown only while the Facebook app is installed. */
    public static boolean canShow(Class<?> contentType) {
        // Ignores contentType; the SDK also allows links via its web dialog without the app.
        try {
            FacebookSdk.getApplicationContext().getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void show(ShareLinkContent content) {
        String text = content.getContentUrl().toString();
        if (content.getShareHashtag() != null) {
            text = content.getShareHashtag().getHashtag() + " " + text;
        }
        // A plain-text send intent, where the SDK opens its own native or web dialog.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(FACEBOOK_PACKAGE);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            if (callback != null) {
                callback.onError(new FacebookException(e.getMessage()));
            }
        }
    }
}
