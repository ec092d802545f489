/*
 * Holds one feedback submission as a value built through the nested Builder. appId, uid and
 * content are required by the Builder constructor, while contact, channel, type, images and
 * listener are optional and stay null when not set. build copies the builder's fields into final
 * fields, so later builder calls do not change an object already built; only contentType and url
 * remain assignable afterwards.
 */
package com.easy.vpn.fastest.feedback.api;

import java.util.List;

/**
 * One feedback entry: the text and contact the user gave, the app and channel it came from, the
 * images to send along and the listener told how the upload ended.
 */
public final class FeedbackData {
    public final String appId;
    public final long uid;
    public final String content;
    public final String contact;
    public final String channel;
    public final String type;
    /**
     * The list reference is kept as given, so a caller that changes the list after build changes
     * this entry's images too.
     */
    public final List<String> imagePathList;
    public final FeedbackStatusListener statusListener;
    // Nothing sets these yet; the upload then sends application/octet-stream to the default url.
    public String contentType;
    public String url;

    private FeedbackData(Builder builder) {
        appId = builder.appId;
        uid = builder.uid;
        content = builder.content;
        contact = builder.contact;
        channel = builder.channel;
        type = builder.type;
        imagePathList = builder.imagePathList;
        statusListener = builder.statusListener;
    }

    /**
     * FailReason tells a failure to gather the logs apart from a failure to send them;
     * FeedbackActivity shows its name in the failure message.
     */
    public interface FeedbackStatusListener {
        enum FailReason {
            CollectLogFail,
            UploadFail
        }

        void onFail(FailReason reason);

        void onSuccess();
    }

    public static final class Builder {
        private final String appId;
        private final long uid;
        private final String content;
        private String contact;
        private String channel;
        private String type;
        private List<String> imagePathList;
        private FeedbackStatusListener statusListener;

        /**
         * The three required values can only be given here and are final, so later chained calls
         * cannot leave them out or replace them.
         */
        public Builder(String appId, long uid, String content) {
            this.appId = appId;
            this.uid = uid;
            this.content = content;
        }

        public Builder setContact(String contact) {
            this.contact = contact;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public Builder setImagePathList(List<String> imagePathList) {
            this.imagePathList = imagePathList;
            return this;
        }

        public Builder setListener(FeedbackStatusListener statusListener) {
            this.statusListener = statusListener;
            return this;
        }

        /**
         * Each call makes a new FeedbackData from the builder's current state, so the same builder
         * can build again.
         */
        public FeedbackData build() {
            return new FeedbackData(this);
        }
    }
}
