/*
 * Gathers logs and feedback images into one packaged file and posts it as a multipart form.
 * collectAndUpload runs on a CoroutinesTask. The task clears the temp directory under the logs
 * directory, copies or downscales each image into it, and passes ILogService's file list to
 * LogFiles.collectLogs. A String result (the package path) goes to uploadFile; anything else is
 * reported as CollectLogFail. uploadFile builds an UploadInfo with one file part and one nyy text
 * field, sends it through OkHttp, reports the outcome to statusListener and deletes the packaged
 * file in every outcome.
 */
package com.easy.vpn.fastest.feedback.logupload

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils

import app.vpnservice.log.files.LogFiles

import com.easy.vpn.fastest.feedback.api.FeedbackData

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody

import app.core.service.ServiceLocator
import app.util.AppContextHolder
import platform.base.util.AppStorage
import platform.base.util.file.FileOps
import platform.base.util.image.BitmapScaler

import java.io.File
import java.io.IOException
import java.util.Arrays
import java.util.concurrent.TimeUnit

import tv.athena.filetransfer.api.Multipart
import tv.athena.filetransfer.api.UploadInfo
import tv.athena.klog.api.ILogService
import tv.athena.klog.api.KLog
import tv.athena.util.taskexecutor.CoroutinesTask

class LogUploadTask(var feedbackData: FeedbackData) {
    /**
     * The path is <app root>/logs, and tempDirPath is its child, for example /data/x/logs/tempDir.
     */
    val logDirPath = AppStorage.instance.rootDir(AppContextHolder.getContext()!!)
        .toString() + File.separator + "logs"
    val tempDirPath = logDirPath + File.separator + "tempDir"
    fun collectAndUpload() {
        // The last expression of this block, the path returned by collectLogs, becomes the task's
        // result.
        val task = CoroutinesTask {
            // 重置临时目录
            resetTempDir()
            // 处理反馈图片
            prepareImages(feedbackData.imagePathList)
            // 待上传的日志列表
            val logList = ServiceLocator.instance.get(ILogService::class.java)?.fileLogList()
            KLog.i(TAG, "logList :%s", Arrays.toString(logList))
            KLog.i(TAG, "tempDir :%s", tempDirPath)
            KLog.i(TAG, "defaultLogPath :%s", logDirPath)

            // 打包待上传的日志文件
            LogFiles.instance.collectLogs(tempDirPath, logList, logDirPath)
        }
        // If statusListener is null, a collection failure passes silently.
        task.onResult { result: String? ->
            if (result is String) {
                uploadFile(result)
            } else {
                feedbackData.statusListener?.let {
                    it.onFail(FeedbackData.FeedbackStatusListener.FailReason.CollectLogFail)
                }
            }
        }
        task.start()
    }

    /**
     * Each call builds a new OkHttpClient with 30 s connect and read timeouts and returns the Call
     * so the caller can cancel it; text params are added before the file parts.
     */
    fun enqueueUpload(uploadInfo: UploadInfo, callback: Callback): Call {
        val multipartBuilder = MultipartBody.Builder()
        val params = uploadInfo.params
        if (null != params) {
            for (entity in params.entries) {
                val key = entity.key
                val value = entity.value
                KLog.i(TAG, "uploadInfo.params : $key,$value")
                multipartBuilder.addFormDataPart(key, value)
            }
        }
        val multiparts = uploadInfo.multipart
        for (m in multiparts) {
            KLog.i(
                TAG,
                "uploadInfo.multipart : " + m.mFile + "," + MediaType.parse(m.mContentType)
            )
            // Each part streams the file at mFile under mContentType; MediaType.parse yields null
            // for a type string it cannot parse.
            multipartBuilder.addFormDataPart(m.mName, m.mFileName, RequestBody.create(
                MediaType.parse(
                    m.mContentType
                ), File(m.mFile)
            ))
        }
        // FORM makes the request body multipart/form-data.
        multipartBuilder.setType(MultipartBody.FORM)
        val multipartBody = multipartBuilder.build()
        val requestBuilder = Request.Builder()
        requestBuilder.url(uploadInfo.url)
        requestBuilder.post(multipartBody)
        val request = requestBuilder.build()
        val clientBuilder = OkHttpClient.Builder()
        clientBuilder.connectTimeout(30, TimeUnit.SECONDS)
        clientBuilder.readTimeout(30, TimeUnit.SECONDS)
        clientBuilder.retryOnConnectionFailure(true)
        val call = clientBuilder.build().newCall(request)
        call.enqueue(callback)
        return call
    }


    private fun uploadFile(filePath: String) {
        KLog.i(TAG, "CoroutinesTask uploadFile:%s", filePath)
        // 上传zip文件
        enqueueUpload(buildUploadInfo(filePath), object : Callback {
            // The package is deleted on a network failure as well, so a retry needs a fresh
            // collectAndUpload.
            override fun onFailure(call: Call?, e: IOException?) {
                KLog.i(TAG, "onFailure :--->")
                feedbackData.statusListener?.let {
                    it.onFail(FeedbackData.FeedbackStatusListener.FailReason.UploadFail)
                }
                FileOps.instance.deleteFile(filePath)
            }

            // A 2xx response is reported as success, any other status as UploadFail; the body is only
            // logged.
            override fun onResponse(call: Call?, response: Response) {
                val body: ResponseBody? = response.body()
                // string() reads the whole body, which is only logged.
                val result: String? = body?.string()
                KLog.i(TAG, "onComplete : " + result + " " + response.message())
                feedbackData.statusListener?.let {
                    if (response.isSuccessful) it.onSuccess()
                    else it.onFail(FeedbackData.FeedbackStatusListener.FailReason.UploadFail)
                }
                FileOps.instance.deleteFile(filePath)
            }
        })
    }

    private fun buildUploadInfo(filePath: String): UploadInfo {
        val commonMultipart: MutableList<Multipart> = ArrayList()
        commonMultipart.add(
            Multipart(
                filePath,
                filePath.split(*arrayOf(File.separator)).lastOrNull() ?: "abc.zip",
                feedbackData.contentType ?: "application/octet-stream",
                "file"
            )
        )
        val nyyParam: MutableMap<String, String> =
            HashMap()
        // nyy is the only text field sent alongside the file; FeedbackNyyValue builds it from
        // feedbackData.
        nyyParam["nyy"] = FeedbackNyyValue.create(feedbackData).toString()
        return UploadInfo(
            feedbackData.url ?: uploadUrl,
            commonMultipart,
            nyyParam,
            null
        )
    }

    /**
     * 重置临时文件夹，临时文件夹中主要是图片的缩放
     */
    private fun resetTempDir() {
        val tempDir = File(tempDirPath)
        if (tempDir.exists() && tempDir.isDirectory) {
            // Deleting the directory before recreating it removes upload_img files left by an
            // earlier run.
            LogFiles.instance.deleteDirectory(tempDir)
        }
        tempDir.mkdirs()
    }

    /**
     * 准备上传文件，进行相关图片的缩放处理
     */
    private fun prepareImages(imagePaths: List<String>?): ArrayList<String>? {
        // A null or empty list returns null without touching tempDir.
        if (imagePaths == null || imagePaths.size <= 0) {
            return null
        }
        val imageFiles = ArrayList<String>(imagePaths.size)
        val imagesCount = imagePaths.size
        for (i in 0 until imagesCount) {
            val imageFile = File(imagePaths[i])
            // Names come from the index, so the third image becomes upload_img2.jpg in both
            // branches.
            val imageName = "upload_img$i.jpg"
            // A file whose size is at or above LogFiles' size limit is decoded and scaled by 0.5;
            // missing or smaller files take the copy branch instead.
            if (imageFile.exists() && imageFile.length() >= LogFiles.instance.sizeLimit()) {
                KLog.i(TAG, "feedback image is larger then 3M, need scale to 0.5")
                val newBitmap =
                    BitmapScaler.scale(BitmapFactory.decodeFile(imagePaths[i]), 0.5f)
                try {
                    val imgPath = LogFiles.instance.saveBitmap(
                        newBitmap,
                        imageName,
                        tempDirPath,
                        Bitmap.CompressFormat.JPEG
                    )
                    if (!TextUtils.isEmpty(imgPath)) {
                        imageFiles.add(imgPath)
                    }
                } catch (e: Exception) {
                    KLog.e(TAG, "copyFeedBackImagePath", e)
                }
            } else {
                val copyFilePath = tempDirPath + File.separator + imageName
                // If the copy fails, including for a missing source, the image is left out.
                if (FileOps.instance.copyFile(imagePaths[i], copyFilePath)) {
                    imageFiles.add(copyFilePath)
                }
            }
        }
        return imageFiles
    }

    companion object {
        private val uploadUrl = "https://upload.service.example/userFeedback"
        val TAG = "feedback_LogUploadTask"
        val maxRetries = 3
    }
}
