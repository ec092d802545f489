/*
 * Debug screen that wires switches and buttons to test hooks. One switch turns failing-token
 * testing on or off in TokenTestController. Two buttons trigger an ANR and a Java crash through
 * CrashTestHelper. The rate switch updates the rate-test flag in AppSettings, and when turned on
 * it first rewrites the stored RateInfo.
 */
package com.easy.vpn.fastest.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Switch;
import android.widget.Toast;

import app.vpnservice.control.TokenTestController;
import app.vpnservice.ui.base.AppSettings;
import app.vpnservice.util.rate.RateStore;

import com.easy.vpn.fastest.R;
import com.easy.vpn.fastest.activity.base.AppActionbar;
import com.easy.vpn.fastest.utils.rate.RateInfo;

import com.crashsdk.CrashTestHelper;

public class TestSettingActivity extends app.vpnservice.ui.base.BaseActivity {
    public AppActionbar actionBar;

    @Override
    public int getLayoutId() {
        return R.layout.activity_test_setting;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar = findViewById(R.id.action_bar);
        // The title is hidden and then shown again, so it ends up visible with the text set below.
        actionBar.setTitleVisible(false);
        actionBar.setTitleVisible(true);
        actionBar.setLeftButton(R.drawable.ic_arrow_back_black_24dp, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionBar.setTitle("Test Setting");

        Switch testForFailToken = findViewById(R.id.testForFailToken);
        testForFailToken.setOnCheckedChangeListener((buttonView, isChecked) -> {
            TokenTestController.getInstance().setFailTokenTest(isChecked);
        });
        findViewById(R.id.btn_anr).setOnClickListener((v -> {
            CrashTestHelper.anr();
        }));
        findViewById(R.id.btn_java_crash).setOnClickListener((v -> {
            CrashTestHelper.crash();
        }));

        Switch switchRateTest = findViewById(R.id.button_rate_test);
        // Turning the switch on resets the stored rating state before the flag is written; turning
        // it off only clears the flag and leaves RateInfo untouched.
        switchRateTest.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                RateInfo rateInfo = RateStore.load();
                int oldResidueTimes = rateInfo.residueTimes;
                int oldLastRateValue = rateInfo.lastRateValue;
                // Both timestamps become -1, and the counts are adjusted only when out of range.
                // For example, stored residueTimes 0 and lastRateValue 5 become 3 and 0, and the
                // toast reads "change residueTimes:0->3,lastRateValue:5->0".
                rateInfo.lastUpdateTime = -1L;
                rateInfo.lastRateTime = -1L;
                if (oldResidueTimes <= 0) {
                    rateInfo.residueTimes = 3;
                }
                if (rateInfo.lastRateValue > 3) {
                    rateInfo.lastRateValue = 0;
                }
                Toast.makeText(this, String.format("change residueTimes:%d->%d,lastRateValue:%d->%d", oldResidueTimes, rateInfo.residueTimes, oldLastRateValue, rateInfo.lastRateValue), Toast.LENGTH_LONG).show();
                // Saved after the toast, so the toast reports values that RateStore.save then
                // persists.
                RateStore.save(rateInfo);
            }
            AppSettings.getInstance().setRateTestEnabled(isChecked);

        });
    }
}
