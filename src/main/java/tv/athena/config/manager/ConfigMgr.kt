/*
 * Counts consecutive cloud load failures reported by the data provider and schedules delayed
 * refreshes until five have failed in a row, while a success resets the count; configs are read
 * straight from the provider.
 */
package tv.athena.config.manager

import tv.athena.config.manager.data.ConfigDataProvider
import tv.athena.klog.api.KLog
import tv.athena.util.taskexecutor.CoroutinesTask

class ConfigMgr(private var dataProvider: ConfigDataProvider) :
    ConfigDataProvider.StateListener {

    private var updateFailCount = 0
    private var maxRetryCount = 5

    fun getConfigs() = dataProvider.getConfigs()

    override fun onConfigUpdate(state: Int) {
        if (state == ConfigDataProvider.StateCloudConfigLoadSuccess) {
            updateFailCount = 0
            KLog.i("AppConfig", "Config update Success ")
        } else if (state == ConfigDataProvider.StateCloudConfigLoadFailed) {
            updateFailCount++
            KLog.i("AppConfig", "Config update Fail Count: %d ", updateFailCount)
            // Retries only after failures one to four: the first waits 4000 ms (2 shl 1 = 4), the
            // fourth 32000 ms, and the fifth failure stops retrying.
            if (updateFailCount < maxRetryCount) {
                // Retry with a delay that doubles on every failure
                CoroutinesTask {
                    dataProvider.refreshIfDue()
                }.startDelayed((2 shl updateFailCount)*1000)
            }
        }
    }
}
