package com.easy.vpn.fastest.feedback.logupload;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import app.vpnservice.log.FlushTaskRegistry;

import com.easy.vpn.fastest.feedback.api.FeedbackData;
import com.easy.vpn.fastest.feedback.api.IFeedbackService;

public class FeedbackServiceImpl implements IFeedbackService {
    private Application registeredWith;

    /**
     * The flush broadcasts carry no package, so only a receiver registered at run time hears them
     * (Android 8 on); it is registered once per application.
     */
    @Override
    public synchronized void init(Application application) {
        if (registeredWith == application) {
            return;
        }
        registeredWith = application;
        IntentFilter filter = new IntentFilter();
        filter.addAction(FeedbackEventBroadcastreceiver.Companion.getStartFlushAction());
        filter.addAction(FeedbackEventBroadcastreceiver.Companion.getResponseStartFlushAction());
        filter.addAction(FeedbackEventBroadcastreceiver.Companion.getEndFlushAction());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            application.registerReceiver(new FeedbackEventBroadcastreceiver(), filter, Context.RECEIVER_EXPORTED);
        } else {
            application.registerReceiver(new FeedbackEventBroadcastreceiver(), filter);
        }
    }

    /**
     * The new task replaces any running one, whose late replies are then ignored.
     */
    @Override
    public void submit(FeedbackData feedbackData) {
        LocalLogFlushTask task = new LocalLogFlushTask(feedbackData);
        FlushTaskRegistry.instance.setCurrentTask(task);
        task.execute();
    }
}
