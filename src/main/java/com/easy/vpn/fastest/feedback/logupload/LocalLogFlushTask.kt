/*
 * Flushes logs for one feedback submission and uploads them once every involved process has
 * finished. execute always flushes the local ILogService on IO. When the registry reports
 * flushing, it first records its own process name and broadcasts a start so that other processes
 * flush too. FeedbackEventBroadcastreceiver then grows and shrinks processNames through
 * addProcessName and removeProcessName. When the list is empty, a delayed check on the main thread
 * uploads. uploadAndRelease does nothing unless this object is still the registry's current task,
 * and it clears the registration after uploading.
 */
package com.easy.vpn.fastest.feedback.logupload

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import app.vpnservice.log.FlushTaskRegistry

import com.easy.vpn.fastest.feedback.api.FeedbackData

import app.core.service.ServiceLocator
import app.util.AppContextHolder
import platform.base.util.ProcessInfo

import java.util.LinkedList

import tv.athena.klog.api.ILogService
import tv.athena.util.taskexecutor.CoroutinesTask

class LocalLogFlushTask(private var feedbackData: FeedbackData) {
    /**
     * This identity hash is the id carried in the broadcasts and compared against
     * extraFlushTaskId.
     */
    val taskHashCode = this.hashCode()
    val processNames = LinkedList<String>()
    private val mainHandler = Handler(Looper.getMainLooper())
    val currentProcessName: String? = ProcessInfo.instance.currentProcessName()
    /**
     * The delay gives late responders a window: a name added in that time makes flushRunnable's
     * size check fail, and the upload waits.
     */
    private val delayMillis = 500L
    private val flushRunnable = Runnable {
        if (processNames.size == 0) {
            uploadAndRelease()
        }
    }

    fun execute() {

        if (FlushTaskRegistry.instance.isFlushing()) {
            if (!TextUtils.isEmpty(currentProcessName)) {
                // Adding its own name first keeps the list non-empty until the local flush ends,
                // so end broadcasts that arrive earlier cannot trigger the upload.
                processNames.add(currentProcessName!!)
            }
            sendFlushBroadcast(AppContextHolder.getContext())
        }

        val task = CoroutinesTask {
            ServiceLocator.instance.get(ILogService::class.java)?.flush()
        }
        task.runOn(CoroutinesTask.IO)
        task.onResult {
            // When the registry is not flushing, no other process is waited on and the upload
            // starts at once.
            if (!FlushTaskRegistry.instance.isFlushing()) {
                uploadAndRelease()
            } else {
                removeProcessName(currentProcessName)
            }
        }
        task.start()

    }

    private fun sendFlushBroadcast(context: Context) {
        val intent = Intent(FeedbackEventBroadcastreceiver.startFlushAction).apply {
            putExtra(FeedbackEventBroadcastreceiver.extraSendProcess, currentProcessName)
            putExtra(FeedbackEventBroadcastreceiver.extraOriginProcess, currentProcessName)
            putExtra(FeedbackEventBroadcastreceiver.extraFlushTaskId, taskHashCode)
        }
        context.sendBroadcast(intent)
    }

    fun addProcessName(processName: String) {
        processNames.add(processName)
    }

    fun removeProcessName(processName: String?) {
        processNames.remove(processName)
        scheduleFlushCheck()
    }

    private fun scheduleFlushCheck() {
        if (processNames.size == 0) {
            // Removing the pending runnable restarts the delay, so two removals 200 ms apart give
            // one check 500 ms after the second.
            mainHandler.removeCallbacks(flushRunnable)
            mainHandler.postDelayed(flushRunnable, delayMillis)
        }
    }


    private fun uploadAndRelease() {
        val currentTask = FlushTaskRegistry.instance.currentTask()
        if (currentTask != null && taskHashCode == currentTask.taskHashCode) {
            LogUploadTask(feedbackData).collectAndUpload()
            FlushTaskRegistry.instance.setCurrentTask(null)
        }
    }

}
