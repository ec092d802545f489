package com.easy.vpn.fastest.feedback.api;

import android.app.Application;

/**
 * Sends feedback together with the app's log files.
 */
public interface IFeedbackService {

    /**
     * Lets this process take part in the log flush other processes start.
     */
    void init(Application application);

    void submit(FeedbackData feedbackData);
}
