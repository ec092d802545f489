/*
 * Drives the feedback screen under Robolectric: a submit click with no text must show the
 * empty-content toast and start no flush task, while a click after text is entered must leave a
 * task in FlushTaskRegistry.
 */
package com.easy.vpn.fastest.feedback.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import app.vpnservice.log.FlushTaskRegistry;

import com.easy.vpn.fastest.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    @Test
    public void emptyTextIsRefusedAndWrittenTextIsSubmitted() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        activity.findViewById(R.id.fb_submit).performClick();
        assertEquals(activity.getString(R.string.fb_content_empty), ShadowToast.getTextOfLatestToast());
        // An empty registry shows the empty submission stopped before any upload work began.
        assertNull(FlushTaskRegistry.instance.currentTask());

        ((EditText) activity.findViewById(R.id.fb_content)).setText("it broke");
        activity.findViewById(R.id.fb_submit).performClick();
        assertNotNull(FlushTaskRegistry.instance.currentTask());
    }
}
