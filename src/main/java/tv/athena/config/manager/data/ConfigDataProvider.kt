/*
 * Holds the current config response for one bssCode and refreshes it in two stages: first from the
 * cache source, then from the cloud source, whose merged result is written back to the cache. Each
 * applied response is copied into the same cacheResponse object and compared against a snapshot.
 * Changed or removed keys are announced with a ConfigChangedEvent. The state field decides which
 * refresh runs, and results are reported to the StateListener. init must run before anything else
 * because the sources and the response are lateinit.
 */
package tv.athena.config.manager.data

import android.os.SystemClock
import androidx.annotation.IntDef
import app.annotations.RuntimeMethodAnnotation
import app.config.event.ConfigChangedEvent
import platform.core.config.api.event.RefreshConfigEvent
import app.config.service.ConfigService
import app.config.service.RequestParams
import lib.sly.core.dispatch.MessageDispatcher
import platform.core.util.TimeHelper
import java.util.LinkedList
import tv.athena.klog.api.KLog

class ConfigDataProvider {

    @Retention(AnnotationRetention.SOURCE)
    @IntDef(
        StateInit, StateCacheConfigLoading, StateCacheConfigLoadSuccess, StateCacheConfigLoadFailed,

        StateCloudConfigLoading, StateCloudConfigLoadSuccess, StateCloudConfigLoadFailed
    )
    annotation class ConfigState

    interface StateListener {
        fun onConfigUpdate(@ConfigDataProvider.ConfigState state: Int)
    }

    private lateinit var cloudSource: ConfigService
    private lateinit var cacheSource: ConfigService
    private lateinit var bssCode: String
    private lateinit var bssMode: String
    private lateinit var deviceInfo: Map<String, String>

    var stateListener: StateListener? = null
    var state: Int = StateInit

    // Sets the state and reports it to the listener; loading states are assigned directly without a report
    private fun updateState(value: Int) {
        state = value
        stateListener?.onConfigUpdate(value)
    }

    /**
     * Elapsed-realtime timestamp of the last accepted refresh; a cloud failure resets it to zero
     * so the next retry is not throttled.
     */
    var lastRefreshTime = 0L

    private lateinit var cacheResponse: ConfigResponse

    fun getBssCode() = bssCode

    fun init(cloud: ConfigService, cache: ConfigService, code: String, mode: String, device: Map<String, String>) {
        cloudSource = cloud
        cacheSource = cache
        bssCode = code
        bssMode = mode
        deviceInfo = device
        cacheResponse = ConfigResponse()
    }

    fun getConfigs() = cacheResponse.configs

    companion object {
        const val StateInit = 0
        const val StateCacheConfigLoading = 1
        const val StateCacheConfigLoadSuccess = 2
        const val StateCacheConfigLoadFailed = 3
        const val StateCloudConfigLoading = 4
        const val StateCloudConfigLoadSuccess = 5
        const val StateCloudConfigLoadFailed = 6

    }

    /**
     * Accepts at most one refresh per TimeHelper.Interval.toMillis(1L) milliseconds. From
     * StateInit it starts with the cache, and after a finished cloud load, success or failure, it
     * goes straight to the cloud. In states one to four it only logs.
     */
    fun refreshIfDue() {
        if (SystemClock.elapsedRealtime() - lastRefreshTime < TimeHelper.Interval.toMillis(1L)) {
            KLog.i("AppConfig", "refresh too frequently! ")
            return
        }
        lastRefreshTime = SystemClock.elapsedRealtime()

        if (state == StateInit) {
            requestCacheConfig()
        } else if (state > StateCloudConfigLoading) {
            requestCloudConfig("all")
        } else {
            KLog.i("AppConfig", "state invalid! is requesting, Status: $state")
        }
    }

    fun requestCacheConfig() {
        KLog.i("AppConfig", "request Cache config Start: $bssCode")

        state = StateCacheConfigLoading
        val params = RequestParams().apply {
            this.bssCode = this@ConfigDataProvider.bssCode
            bssVersion = 0
            extendInfo = bssMode
            customParams = deviceInfo
        }
        // Whether the cache loads or not, the cloud request follows; on success the cached values
        // are applied and announced first.
        cacheSource.getConfigs(params, {
            applyResponse(it)
            updateState(StateCacheConfigLoadSuccess)
            //缓存成功就能往下走了
            KLog.d("AppConfig", "request cache config Success: $bssCode ")

            requestCloudConfig("all")
        }, {
            KLog.d("AppConfig", "request cache config Failed: $bssCode  ${it ?: ""}")
            updateState(StateCacheConfigLoadFailed)
            requestCloudConfig("all")
        })
    }

    private fun requestCloudConfig(bssMode: String) {
        KLog.i("AppConfig", "request cloud config Start: $bssCode Mode: $bssMode")
        // Sends the version of the response currently held, which is the cached one if the cache
        // loaded.
        val oldBssVersion = cacheResponse.bssVersion
        val params = RequestParams().apply {
            extendInfo = this@ConfigDataProvider.bssMode
            customParams = deviceInfo
            this.bssCode = this@ConfigDataProvider.bssCode
            bssVersion = oldBssVersion
            // The parameter shadows the field: extendInfo carries the bssMode given to init, while
            // this.bssMode carries the argument, which is "all" in every call here.
            this.bssMode = bssMode
        }
        //比较两次的结果是否一样，若不一样，发Event

        state = StateCloudConfigLoading
        cloudSource.getConfigs(params, {
            applyResponse(it)
            cacheSource.updateConfigs(cacheResponse)
            updateState(StateCloudConfigLoadSuccess)
            KLog.d("AppConfig", "request cloud config Success: $bssCode ")
        }, {
            KLog.d("AppConfig", "request cloud config Failed: ${it ?: ""}")
            lastRefreshTime = 0L
            updateState(StateCloudConfigLoadFailed)
        })
    }

    @Synchronized
    private fun applyResponse(response: ConfigResponse) {
        // Copies the old values first so the diff still has them, then overwrites cacheResponse in
        // place; getConfigs therefore sees the new map without swapping objects.
        val oldResponse = ConfigResponse(cacheResponse)
        val newResponse = cacheResponse
        newResponse.result = response.result
        newResponse.configs = response.configs
        newResponse.deletes = response.deletes
        newResponse.extendInfo = response.extendInfo
        newResponse.bssCode = response.bssCode
        newResponse.bssMode = response.bssMode
        newResponse.bssVersion = response.bssVersion
        notifyChangedConfigs(oldResponse, newResponse)
    }

    @Synchronized
    private fun notifyChangedConfigs(
        oldResponse: ConfigResponse, newResponse: ConfigResponse
    ) {
        val newConfigs = newResponse.configs
        val oldConfigs = oldResponse.configs
        // Example: old {a=1, b=2} and new {a=1, b=3, c=4} gives b and c as changed, while old
        // {a=1, b=2} and new {a=1} gives b as removed.
        val changedKeys = LinkedList<String>()
        //存在但值变了
        newConfigs.forEach { (key, value) ->
            if (value != oldConfigs[key]) {
                changedKeys.add(key)
            }
        }
        // keys is a live view of the old map, so removeAll leaves only the keys that are absent
        // from the new configs.
        val removeSet = oldConfigs.keys
        removeSet.removeAll(newConfigs.keys)

        removeSet.forEach {
            KLog.i("AppConfig", " Config Removed! Key %s ", it)
        }
        changedKeys.addAll(removeSet)

        if (changedKeys.isEmpty()) {
            KLog.i("AppConfig", " Config update! But no configs changed!")
        } else {
            KLog.i("AppConfig", "Config update! changedKeys  ${changedKeys.toTypedArray().contentToString()}")
            // Removed keys go in the same list as changed ones, so receivers cannot tell them
            // apart from the list alone.
            MessageDispatcher.post(ConfigChangedEvent(bssCode, changedKeys))
        }
    }

    @RuntimeMethodAnnotation
    fun onRefreshEvent(refreshConfigEvent: RefreshConfigEvent) {
        KLog.i("AppConfig", "receive RefreshConfigEvent! ")
        refreshIfDue()
    }
}
