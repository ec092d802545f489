/*
 * Checks the two switches of the test settings screen. The rate test switch rewrites the stored
 * RateInfo and the rate test setting. The fail-token switch spoils the stored token while it is
 * checked and restores the original token when unchecked. Each test resets the preferences through
 * AppPreferences.setInstance(null) before creating the activity.
 */
package com.easy.vpn.fastest.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Switch;

import com.easy.vpn.fastest.R;
import com.easy.vpn.fastest.utils.rate.RateInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.account.SignInClient;
import app.prefs.AppPreferences;
import app.vpnservice.control.TokenTestController;
import app.vpnservice.ui.base.AppSettings;
import app.vpnservice.util.rate.RateStore;

@RunWith(RobolectricTestRunner.class)
public class TestSettingActivityTest {

    /**
     * Builds a record whose update time and rate time share the same value.
     */
    private static RateInfo rateInfo(long time, int residueTimes, int lastRateValue) {
        RateInfo info = new RateInfo();
        info.lastUpdateTime = time;
        info.lastRateTime = time;
        info.residueTimes = residueTimes;
        info.lastRateValue = lastRateValue;
        return info;
    }

    @Test
    public void rateTestSwitchResetsRatingState() {
        AppPreferences.setInstance(null);
        RateStore.save(rateInfo(1000L, 0, 5));
        TestSettingActivity activity = Robolectric.setupActivity(TestSettingActivity.class);
        Switch rateTest = activity.findViewById(R.id.button_rate_test);

        // Switching on from residueTimes 0 and rating 5 writes -1 to both times, 3 to residueTimes
        // and 0 to the rating, and a toast reports the old and new values.
        rateTest.setChecked(true);
        RateInfo reset = RateStore.load();
        assertEquals(-1L, reset.lastUpdateTime);
        assertEquals(-1L, reset.lastRateTime);
        assertEquals(3, reset.residueTimes);
        assertEquals(0, reset.lastRateValue);
        assertTrue(AppSettings.getInstance().isRateTestEnabled());
        assertEquals("change residueTimes:0->3,lastRateValue:5->0", ShadowToast.getTextOfLatestToast());

        // Off only clears the setting; on again keeps a count left and a rating of 3.
        rateTest.setChecked(false);
        assertFalse(AppSettings.getInstance().isRateTestEnabled());
        assertEquals(3, RateStore.load().residueTimes);
        RateStore.save(rateInfo(1000L, 2, 3));
        rateTest.setChecked(true);
        reset = RateStore.load();
        assertEquals(-1L, reset.lastUpdateTime);
        assertEquals(2, reset.residueTimes);
        assertEquals(3, reset.lastRateValue);
    }

    @Test
    public void failTokenSwitchSpoilsTokenUntilUnchecked() {
        AppPreferences.setInstance(null);
        String token = SignInClient.signIn("u");
        TokenTestController.getInstance().setToken(token);
        Switch failToken = Robolectric.setupActivity(TestSettingActivity.class).findViewById(R.id.testForFailToken);
        // While the switch is checked, the stored token must fail SignInClient.isValid; unchecking
        // must restore exactly the token stored before.
        failToken.setChecked(true);
        assertFalse(SignInClient.isValid(TokenTestController.getInstance().getToken()));
        failToken.setChecked(false);
        assertEquals(token, TokenTestController.getInstance().getToken());
    }
}
