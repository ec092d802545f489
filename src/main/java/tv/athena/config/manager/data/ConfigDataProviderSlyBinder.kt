/*
 * Passes dispatched RefreshConfigEvent messages to a ConfigDataProvider, holding it weakly so the
 * binder does not keep it alive.
 */
package tv.athena.config.manager.data

import android.os.Message
import platform.core.config.api.event.RefreshConfigEvent
import lib.sly.core.dispatch.MessageDispatcher
import java.lang.ref.WeakReference

open class `ConfigDataProvider$$SlyBinder` constructor(
    dataProvider: ConfigDataProvider,
    @JvmField var messageDispatcher: MessageDispatcher
) : MessageDispatcher.MessageHandler {

    @JvmField var target = WeakReference(dataProvider)

    override fun handlerMessage(message: Message) {
        // Once the provider has been collected, messages are dropped; other payload types are
        // ignored.
        val dataProvider = target.get() ?: return
        (message.obj as? RefreshConfigEvent)?.run {
            dataProvider.onRefreshEvent(this)
        }
    }

    override fun messages(): ArrayList<MessageDispatcher.MessageEntry> {
        var infos =  ArrayList<MessageDispatcher.MessageEntry>()
        // Declares RefreshConfigEvent as the only message type this handler takes.
        infos.add(MessageDispatcher.MessageEntry(RefreshConfigEvent::class.java, true, false,0L))
        return infos
    }
}
