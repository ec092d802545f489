package com.easy.vpn.fastest.feedback.logupload;

import com.easy.vpn.fastest.feedback.api.FeedbackData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "nyy" form field of a feedback upload: the feedback's own fields as JSON.
 */
public final class FeedbackNyyValue {

    public static JSONObject create(FeedbackData data) {
        JSONObject json = new JSONObject();
        try {
            json.put("appId", data.appId);
            json.put("uid", data.uid);
            json.put("content", data.content);
            json.put("contact", data.contact);
            json.put("channel", data.channel);
            json.put("type", data.type);
        } catch (JSONException e) {
            // Only non-finite numbers are refused, and none are put here.
        }
        return json;
    }
}
