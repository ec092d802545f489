/*
 * Opens WebActivity with the type extra set to 1, 2, 3 and then 4, checking the asset URL loaded
 * into its WebView and the action bar title. Types 1 to 3 map in order to the privacy, terms and
 * usage pages, with the privacy, service policy and about titles; type 4 loads no URL.
 */
package com.easy.vpn.fastest.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.easy.vpn.fastest.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    private WebActivity open(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("type", type);
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    @Test
    public void typesLoadTheirPageAndTitle() throws Exception {
        String[] pages = {"privacy", "terms", "usage"};
        int[] titles = {R.string.PrivacyPolicy, R.string.ServicePolicy, R.string.About};
        for (int type = 1; type <= 3; type++) {
            WebActivity web = open(type);
            // Page file names end in the file_suffix string resource, so the resources pick the
            // file; for example, type 2 loads web/terms_ followed by that suffix and .html.
            String page = "web/" + pages[type - 1] + "_" + web.getString(R.string.file_suffix) + ".html";
            assertEquals("file:///android_asset/" + page, shadowOf(web.webView).getLastLoadedUrl());
            // Reading one byte proves the asset exists, since open throws when it is missing.
            try (InputStream in = web.getAssets().open(page)) {
                in.read();
            }
            TextView title = web.actionBar.findViewById(R.id.actionbar_title);
            assertEquals(web.getString(titles[type - 1]), title.getText().toString());
        }
    }

    @Test
    public void otherTypeLoadsNothing() {
        assertNull(shadowOf(open(4).webView).getLastLoadedUrl());
    }
}
