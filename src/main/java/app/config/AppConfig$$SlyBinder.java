/*
 * Routes dispatcher messages to an AppConfig held through a weak reference. handlerMessage calls
 * onRefreshConfigEvent only when message.obj is a ConfigChangedEvent, and messages() reports that
 * one event class to the dispatcher.
 */
package app.config;

import android.os.Message;

import app.config.event.ConfigChangedEvent;
import lib.sly.core.dispatch.MessageDispatcher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AppConfig$$SlyBinder implements MessageDispatcher.MessageHandler {
    public WeakReference<AppConfig> target;
    public MessageDispatcher messageDispatcher;

    public AppConfig$$SlyBinder(AppConfig target, MessageDispatcher messageDispatcher) {
        this.target = new WeakReference<>(target);
        this.messageDispatcher = messageDispatcher;
    }

    @Override
    public void handlerMessage(Message message) {
        AppConfig appConfig = target.get();
        // Once the config has been garbage-collected, every message is dropped without effect.
        if (appConfig == null) {
            return;
        }
        Object o = message.obj;

        if (o instanceof ConfigChangedEvent) {
            appConfig.onRefreshConfigEvent((ConfigChangedEvent) o);
        }
    }

    @Override
    public ArrayList<MessageDispatcher.MessageEntry> messages() {
        ArrayList<MessageDispatcher.MessageEntry> methodConfigs = new ArrayList<>();
        methodConfigs.add(new MessageDispatcher.MessageEntry(ConfigChangedEvent.class, true, false, 0L));
        return methodConfigs;
    }
}
