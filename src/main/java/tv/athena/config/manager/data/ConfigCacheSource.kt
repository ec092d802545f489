/*
 * Stores config responses on disk with Java object serialization, one file per bssCode, and reads
 * them back as the cache source. Reads and writes both run in a CoroutinesTask. Reads report
 * through the callbacks, while write failures are only logged. Every path comes from getCacheFile,
 * so reading and saving use the same location.
 */
package tv.athena.config.manager.data

import app.config.service.ConfigService
import app.config.service.RequestParams
import app.util.AppContextHolder
import platform.core.util.StorageHelper
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import tv.athena.klog.api.KLog
import tv.athena.util.taskexecutor.CoroutinesTask

class ConfigCacheSource : ConfigService {

    private companion object ClassObject {
        private var TAG = "ConfigCacheSource"
        private var cacheFileFormat = "config_%s.dat"

    }

    override fun getConfigs(
        request: RequestParams, onResponse: (ConfigResponse) -> Unit, onError: ((Throwable?) -> Unit)?
    ) {
        // Catches only errors thrown while building or starting the task; errors raised inside the
        // read arrive through onFailure instead.
        try {
            CoroutinesTask({ readCache(request.bssCode) }).apply {
                onResult {
                    // readCache returns null when the file is missing or unreadable, and that is
                    // reported as an error rather than as an empty response.
                    if (it == null) {
                        onError?.invoke(Exception("cache is null"))
                    } else {
                        onResponse(it)
                    }
                }
                onFailure { onError?.invoke(it) }
            }.start()
        } catch (e: Exception) {
            onError?.invoke(e)
        }
    }

    override fun updateConfigs(response: ConfigResponse) {
        CoroutinesTask({
            saveCache(response)
        }).apply {
            onFailure { KLog.e(TAG, "", it) }
        }.start()
    }

    /**
     * Any IOException, including a missing file on first launch, ends in a null result rather than
     * a thrown error.
     */
    private fun readCache(bssCode: String): ConfigResponse? {
        var cacheResponse: ConfigResponse? = null
        var fis: FileInputStream? = null
        try {
            val cacheFile = getCacheFile(bssCode)
            fis = FileInputStream(cacheFile)
            val ois = ObjectInputStream(fis)
            cacheResponse = ois.readObject() as ConfigResponse
        } catch (e: IOException) {
            KLog.d("config", "readCache error $e")
        } finally {
            fis?.close()
        }
        return cacheResponse
    }

    private fun saveCache(response: ConfigResponse) {
        var fos: FileOutputStream? = null
        var oos: ObjectOutputStream? = null
        try {
            val file = getCacheFile(response.bssCode)
            fos = FileOutputStream(file)
            oos = ObjectOutputStream(fos)
            oos.writeObject(response)
        } catch (e: FileNotFoundException) {
            KLog.d("config", "saveCache error $e")
        } finally {
            fos?.close()
            oos?.close()
        }
    }

    private fun getCacheFile(bssCode: String): File {
        // Throws if no application context is held, because the result is force-unwrapped.
        val context = AppContextHolder.getContext()!!
        val fileDir = StorageHelper.getCacheDir(context)
        val cacheDir = File(fileDir, "config")
        if (!cacheDir.exists()) {
            cacheDir.mkdirs()
        }
        // For bssCode abc the file is config_abc.dat, inside the config folder of the cache
        // directory.
        return File(cacheDir, String.format(cacheFileFormat, bssCode))
    }
}
