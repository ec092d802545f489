package tv.athena.config.manager.data

import android.os.Message
import platform.core.config.api.event.RefreshConfigEvent
import platform.core.messaging.bus.MessageDispatcher
import java.lang.ref.WeakReference

/**
 * Routes dispatched RefreshConfigEvent messages to a ConfigDataProvider.
 */
open class `ConfigDataProvider$$SlyBinder` constructor(
    dataProvider: ConfigDataProvider,
    @JvmField var messageDispatcher: MessageDispatcher
) : MessageDispatcher.Binder {

    /**
     * A weak reference, so the binder does not keep the provider alive. After collection, messages
     * are dropped.
     */
    @JvmField var target = WeakReference(dataProvider)

    override fun handlerMessage(message: Message) {
        val dataProvider = target.get() ?: return
        (message.obj as? RefreshConfigEvent)?.run {
            dataProvider.onRefreshEvent(this)
        }
    }

    override fun messages(): ArrayList<MessageDispatcher.MessageInfo> {
        var infos =  ArrayList<MessageDispatcher.MessageInfo>()
        infos.add(MessageDispatcher.MessageInfo(RefreshConfigEvent::class.java, true, false,0L))
        return infos
    }
}
