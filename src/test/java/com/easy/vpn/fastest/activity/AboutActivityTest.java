/*
 * Drives the About screen by clicking rows of aboutList and the action bar's share button, then
 * checks which activity was started, which dialog was shown, and what reached the clipboard or a
 * toast. setUp builds a fresh activity for each test, and the helpers idle the main looper so that
 * clicks which post work have finished before results are read. These tests fix the row order:
 * rows 0 and 1 open screens, 2 and 3 open alert dialogs, 4 opens the ping screen, 5, 6 and 8 open
 * the web page with types 1 to 3, and 7 opens the auto-start dialog.
 */
package com.easy.vpn.fastest.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.LinearLayout;

import app.vpnservice.util.dialog.AutoStartDialog;

import com.easy.vpn.fastest.R;
import com.easy.vpn.fastest.excludeapps.ExcludeAppsActivity;
import com.easy.vpn.fastest.feedback.ui.FeedbackActivity;
import com.easy.vpn.fastest.ping.PingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    private AboutActivity about;

    @Before
    public void setUp() {
        about = Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    /**
     * Clicks one row and returns the next started intent, or null when the row only shows a
     * dialog. getNextStartedActivity consumes the intent, so each call sees only the newest
     * launch.
     */
    private Intent open(int row) {
        about.aboutList.getChildAt(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(about).getNextStartedActivity();
    }

    private CharSequence latestDialogTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle();
    }

    /**
     * Opens the share sheet and returns its option list; the child index decides which share
     * target is clicked.
     */
    private LinearLayout openShareSheet() {
        about.findViewById(R.id.actionbar_right).performClick();
        return ShadowDialog.getLatestDialog().findViewById(R.id.list);
    }

    @Test
    public void eachRowOpensItsScreenOrDialog() {
        assertEquals(ExcludeAppsActivity.class.getName(), open(0).getComponent().getClassName());
        assertEquals(FeedbackActivity.class.getName(), open(1).getComponent().getClassName());
        open(2);
        assertEquals(about.getString(R.string.declare), latestDialogTitle());
        open(3);
        assertEquals(about.getString(R.string.pc_download_title), latestDialogTitle());
        assertEquals(PingActivity.class.getName(), open(4).getComponent().getClassName());
        // Type n is at pageRows[n - 1]: type 1 at row 5, type 2 at row 6 and type 3 at row 8, so
        // row 7 is skipped here and checked last.
        int[] pageRows = {5, 6, 8};
        for (int type = 1; type <= 3; type++) {
            Intent page = open(pageRows[type - 1]);
            assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(type, page.getIntExtra("type", 0));
        }
        open(7);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AutoStartDialog);
    }

    @Test
    public void pcDownloadConfirmCopiesLinkAndToasts() {
        open(3);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The looper is idled after the confirm click so that the copy and the posted toast have
        // happened before they are read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = about.getSystemService(ClipboardManager.class);
        assertEquals("https://www.app-home.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(about.getString(R.string.clipdata_copy), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharingToMissingAppToastsNotInstalled() {
        // The first share option targets an app that no test installs, so the toast is its name
        // followed by the not-installed message.
        openShareSheet().getChildAt(0).performClick();
        assertEquals("Whatsapp " + about.getString(R.string.not_installed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resultOfAnotherRequestBeforeAnyShareIsTakenQuietly() {
        // A request code the screen never sent, arriving before any share, must be ignored without
        // finishing the activity.
        about.onActivityResult(42, Activity.RESULT_OK, new Intent());
        assertFalse(about.isFinishing());
    }

    @Test
    public void facebookOptionDismissesSheetOnlyWhenDialogCanShowLinks() {
        LinearLayout options = openShareSheet();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Before the target package is installed, clicking the second option leaves the sheet
        // open.
        options.getChildAt(1).performClick();
        assertTrue(sheet.isShowing());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.applicationInfo = new ApplicationInfo();
        facebook.applicationInfo.packageName = facebook.packageName;
        // Once this package is installed through the shadow package manager, the second option
        // sends a text intent to it and closes the sheet; the text must contain the app's store
        // id.
        shadowOf(about.getPackageManager()).installPackage(facebook);
        options.getChildAt(1).performClick();
        assertFalse(sheet.isShowing());
        Intent sent = shadowOf(about).getNextStartedActivity();
        assertEquals("com.facebook.katana", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.easy.vpn.fastest"));
    }
}
