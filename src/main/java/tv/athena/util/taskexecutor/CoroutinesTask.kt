package tv.athena.util.taskexecutor

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Runs the work on a background dispatcher, then hands its result or error to onResult or
 * onFailure, on the main thread unless callbackOn picks another dispatcher.
 */
class CoroutinesTask<T>(private val work: (CoroutineScope) -> T) {
    private var workDispatcher: CoroutineDispatcher = Dispatchers.Default
    private var callbackDispatcher: CoroutineDispatcher = Dispatchers.Main
    private var resultCallback: ((T) -> Unit)? = null
    private var failureCallback: ((Throwable) -> Unit)? = null

    /** The dispatcher the callbacks run on. */
    fun callbackOn(dispatcher: CoroutineDispatcher) {
        callbackDispatcher = dispatcher
    }

    /** The dispatcher the work runs on. */
    fun runOn(dispatcher: CoroutineDispatcher) {
        workDispatcher = dispatcher
    }

    fun onResult(callback: (T) -> Unit) {
        resultCallback = callback
    }

    fun onFailure(callback: (Throwable) -> Unit) {
        failureCallback = callback
    }

    fun start() = startDelayed(0)

    fun startDelayed(delayMillis: Int) {
        CoroutineScope(workDispatcher).launch {
            delay(delayMillis.toLong())
            val result = runCatching { work(this) }
            withContext(callbackDispatcher) {
                result.onSuccess { resultCallback?.invoke(it) }.onFailure { failureCallback?.invoke(it) }
            }
        }
    }

    companion object {
        /** The I/O dispatcher, for work and callbacks that touch files. */
        @JvmField
        val IO: CoroutineDispatcher = Dispatchers.IO
    }
}
