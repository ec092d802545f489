/*
 * Checks RateStore.shouldShow against a stored RateInfo. setUp saves a default record, and the
 * test then changes fields, saves again and asserts the answer. A change only counts once it has
 * been saved, so each save must come before the call it should affect.
 */
package app.vpnservice.util.rate;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.easy.vpn.fastest.utils.rate.RateInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.prefs.AppPreferences;
import app.vpnservice.ui.base.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class RateStoreTest {
    /**
     * A single RateInfo shared by setUp and the test; its fields are changed in place and saved
     * again after each change.
     */
    private final RateInfo info = new RateInfo();

    @Before
    public void setUp() {
        // Resets the preferences singleton before the default record is saved into it.
        AppPreferences.setInstance(null);
        RateStore.save(info);
    }

    @Test
    public void shouldShowFollowsRateInfoAndTestMode() {
        assertTrue(RateStore.shouldShow(60));
        assertFalse(RateStore.shouldShow(40));

        // With an update one hour ago (3,600,000 ms), a threshold of 60 now fails, although the
        // fresh record passed it.
        info.lastUpdateTime = System.currentTimeMillis() - 3600_000L;
        RateStore.save(info);
        assertFalse(RateStore.shouldShow(60));

        // With the rate test setting on, a threshold of 20 passes; the next steps show that a
        // residueTimes of 0, or a lastRateValue of 4, still blocks it.
        AppSettings.getInstance().setRateTestEnabled(true);
        assertTrue(RateStore.shouldShow(20));

        info.residueTimes = 0;
        RateStore.save(info);
        assertFalse(RateStore.shouldShow(20));

        info.residueTimes = 1;
        info.lastRateValue = 4;
        RateStore.save(info);
        assertFalse(RateStore.shouldShow(20));
    }
}
