/*
 * Registers one fake launcher app with the shadow package manager, then opens the exclude-apps
 * screen twice. Ticking the app's row must save its package as the only excluded one. A new screen
 * must show the row ticked, and unticking it must empty the list.
 */
package com.easy.vpn.fastest.excludeapps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import app.vpnservice.util.prefs.FeatureFlags;

import com.easy.vpn.fastest.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExcludeAppsActivityTest {
    private static final String PKG = "com.example.browser";

    /**
     * Builds a new screen on each call and searches the list's laid-out children for the row
     * labelled Browser, failing if no such row is there.
     */
    private CheckBox browserCheck() {
        ExcludeAppsActivity activity = Robolectric.buildActivity(ExcludeAppsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.app_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if ("Browser".contentEquals(((TextView) row.findViewById(R.id.app_name)).getText())) {
                return row.findViewById(R.id.app_check);
            }
        }
        throw new AssertionError("Browser not listed");
    }

    @Test
    public void checkedAppIsSavedAndShownCheckedAgain() {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = PKG;
        app.nonLocalizedLabel = "Browser";
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = PKG;
        info.activityInfo.name = PKG + ".Main";
        info.activityInfo.applicationInfo = app;
        // The app resolves a MAIN intent in the LAUNCHER category, which the test expects the
        // screen to list, under the label from nonLocalizedLabel.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);

        browserCheck().performClick();
        assertArrayEquals(new String[]{PKG}, FeatureFlags.getExcludedPackages());

        CheckBox again = browserCheck();
        assertTrue(again.isChecked());
        // Unticking removes the package, leaving an empty array.
        again.performClick();
        assertArrayEquals(new String[0], FeatureFlags.getExcludedPackages());
    }
}
