/*
 * Binds IFeedbackService to FeedbackServiceImpl: every buildAxisPoint call returns a new instance
 * and ignores the class argument.
 */
package com.easy.vpn.fastest.feedback.api;

import app.core.framework.axis.AxisBinder;

import com.easy.vpn.fastest.feedback.logupload.FeedbackServiceImpl;

public final class IFeedbackService$$AxisBinder implements AxisBinder<IFeedbackService> {

    @Override
    public IFeedbackService buildAxisPoint(Class<IFeedbackService> tClass) {
        return new FeedbackServiceImpl();
    }
}
