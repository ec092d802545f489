/*
 * Launches the main screen twice in one test to check first-start behaviour. The application
 * context and config must exist before any activity. The first launch must show the disconnected
 * status, a non-empty server name and the auto-start dialog, and the second launch must show no
 * new dialog. The main looper is idled after each setup so that posted work, such as showing the
 * dialog, runs before the assertions.
 */
package com.easy.vpn.fastest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.easy.vpn.fastest.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.config.AppConfig;
import app.util.AppContextHolder;
import app.vpnservice.util.dialog.AutoStartDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startShowsDisconnectedAndServerAndAutoStartDialogOnFirstLaunchOnly() {
        assertNotNull(AppContextHolder.getContext());
        assertNotNull(AppConfig.configMgr);

        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity activity = first.get();
        assertEquals(activity.getString(R.string.Disconnected), text(activity, R.id.textViewStatusText));
        assertFalse(text(activity, R.id.tv_server_name).isEmpty());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AutoStartDialog && dialog.isShowing());
        dialog.dismiss();
        first.pause().stop().destroy();

        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // getLatestDialog still returns the dialog dismissed earlier, which shows that the second
        // launch created no dialog.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    /**
     * Reads a view's text by id; the cast fails if the view is not a TextView.
     */
    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
