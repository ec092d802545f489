/*
 * Routes MessageDispatcher messages to a MainActivity. messages() subscribes to StunnelStatusEvent
 * through a single entry, and handlerMessage() passes each Message whose obj is that event to
 * onStunnelEvent. Other payloads are ignored.
 */
package com.easy.vpn.fastest.activity;

import android.os.Message;

import app.vpntunnel.event.StunnelStatusEvent;

import lib.sly.core.dispatch.MessageDispatcher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MainActivity$$SlyBinder implements MessageDispatcher.MessageHandler {
    /**
     * Held weakly so that this registration does not keep a destroyed MainActivity in memory.
     */
    public WeakReference<MainActivity> target;
    public MessageDispatcher messageDispatcher;

    public MainActivity$$SlyBinder(MainActivity target, MessageDispatcher messageDispatcher) {
        this.target = new WeakReference<MainActivity>(target);
        this.messageDispatcher = messageDispatcher;
    }

    @Override
    public ArrayList<MessageDispatcher.MessageEntry> messages() {
        ArrayList<MessageDispatcher.MessageEntry> messages = new ArrayList<MessageDispatcher.MessageEntry>();
        messages.add(new MessageDispatcher.MessageEntry(StunnelStatusEvent.class, true, false, 0L));
        return messages;
    }

    @Override
    public void handlerMessage(Message msg) {
        MainActivity target = this.target.get();
        if (target == null) {
            // target object is gc, no need call
            return;
        }
        if (msg.obj instanceof StunnelStatusEvent) {
            target.onStunnelEvent((StunnelStatusEvent) msg.obj);
        }
    }
}
