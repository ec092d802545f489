/*
 * Coordinates a log flush across the app's processes by sending broadcasts. The process that
 * starts a flush broadcasts startFlushAction, naming itself as sender and carrying a task id. Each
 * other process replies with responseStartFlushAction, flushes its ILogService on IO, and then
 * sends endFlushAction whether the flush succeeds or fails. Only the originating process handles
 * the two replies. It adds the replying process to the registry's current task on a response and
 * removes it on an end, and only when the task id matches.
 */
package com.easy.vpn.fastest.feedback.logupload

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import app.vpnservice.log.FlushTaskRegistry

import app.core.service.ServiceLocator
import platform.base.util.ProcessInfo

import tv.athena.klog.api.ILogService
import tv.athena.klog.api.KLog
import tv.athena.util.taskexecutor.CoroutinesTask

class FeedbackEventBroadcastreceiver : BroadcastReceiver() {

    private val logTag = "FeedbackEventBroadcastreceiver"

    companion object {
        /**
         * These three actions form the handshake; each reply copies the sender of the start
         * broadcast into extraOriginProcess, so only that process acts on the reply.
         */
        val startFlushAction = "FEEDBACK_START_FLUSH_LOG_ACTION"
        val responseStartFlushAction = "FEEDBACK_RESPONSE_START_FLUSH_LOG_ACTION"
        val endFlushAction = "FEEDBACK_END_FLUSH_LOG_ACTION"

        val extraFlushTaskId = "EXTRA_FLUSH_TASK_ID"
        val extraSendProcess = "EXTRA_SEND_PROCESS"
        val extraOriginProcess = "EXTRA_ORIGIN_PROCESS"

    }

    override fun onReceive(context: Context, intent: Intent) {
        KLog.d(logTag, "onReceive action ${intent}.action")
        when (intent.action) {
            startFlushAction -> handleStartFlush(context, intent)
            responseStartFlushAction -> handleResponseStartFlush(context, intent)
            endFlushAction -> handleEndFlush(context, intent)
        }
    }

    private fun handleResponseStartFlush(context: Context, intent: Intent) {
        KLog.d(logTag, "onReceiveResponseStartFlush")
        val currentProcessName = ProcessInfo.instance.currentProcessName()
        // A null current process name never matches, so only the process that began the flush
        // tracks replies.
        if (currentProcessName?.equals(intent.getStringExtra(extraOriginProcess)) == true) {

            val currentTask = FlushTaskRegistry.instance.currentTask()
            // The id check drops replies meant for a task that has since been cleared or replaced;
            // a missing id extra reads as 0.
            if (currentTask != null && currentTask.taskHashCode == intent.getIntExtra(extraFlushTaskId, 0)) {
                val sendProcessName = intent.getStringExtra(extraSendProcess)
                currentTask.addProcessName(sendProcessName!!)
            }
        }
    }

    private fun handleStartFlush(context: Context, intent: Intent) {

        val currentProcessName = ProcessInfo.instance.currentProcessName()
        // The originator also receives its own start broadcast, but it flushes locally, so it
        // skips the handshake here.
        if (currentProcessName != intent.getStringExtra(extraSendProcess)) {
            // The response goes out before the flush starts, so the originator adds this process
            // before the end broadcast removes it.
            sendResponseStartFlush(context, intent)

            val task = CoroutinesTask {
                ServiceLocator.instance.get(ILogService::class.java)?.flush()
            }
            task.runOn(CoroutinesTask.IO)
            task.callbackOn(CoroutinesTask.IO)
            // Both the failure and the result paths send the end broadcast, so a failed flush
            // still lets the originator's waiting list drain.
            task.onFailure {
                sendEndFlush(context, intent)
            }
            task.onResult {
                sendEndFlush(context, intent)
            }
            task.start()

        }

    }

    private fun sendEndFlush(context: Context, intent: Intent) {
        KLog.d(logTag, "sendEndFlush")
        val endFlushIntent = Intent(endFlushAction).apply {
            putExtra(extraSendProcess, ProcessInfo.instance.currentProcessName())
            // The earlier sender becomes the origin, which addresses the reply back to the process
            // that started the flush.
            putExtra(extraOriginProcess, intent.getStringExtra(extraSendProcess))
            putExtra(extraFlushTaskId, intent.getIntExtra(extraFlushTaskId, 0))
        }
        context.sendBroadcast(endFlushIntent)
    }

    private fun sendResponseStartFlush(context: Context, intent: Intent) {
        KLog.d(logTag, "sendResponseStartFlush")
        val responseStartFlushIntent = Intent(responseStartFlushAction).apply {
            putExtra(extraSendProcess, ProcessInfo.instance.currentProcessName())
            putExtra(extraOriginProcess, intent.getStringExtra(extraSendProcess))
            putExtra(extraFlushTaskId, intent.getIntExtra(extraFlushTaskId, 0))
        }
        context.sendBroadcast(responseStartFlushIntent)
    }

    private fun handleEndFlush(context: Context, intent: Intent) {
        KLog.d(logTag, "onReceiveEndFlush")
        val currentProcessName = ProcessInfo.instance.currentProcessName()
        if (currentProcessName?.equals(intent.getStringExtra(extraOriginProcess)) == true) {

            val currentTask = FlushTaskRegistry.instance.currentTask()
            if (currentTask != null && currentTask.taskHashCode == intent.getIntExtra(extraFlushTaskId, 0)) {
                val endProcessName = intent.getStringExtra(extraSendProcess)
                currentTask.removeProcessName(endProcessName)
            }
        }
    }


}
