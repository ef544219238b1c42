/*
 * Boolean callback that runs ChannelHistoryJob in a GlobalScope coroutine, so invoke returns
 * immediately without waiting for the update.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ChannelHistoryHandler(private val settingsManager: SettingsManager) : (Boolean) -> Unit {
    override fun invoke(newValue: Boolean) {
        GlobalScope.launch { ChannelHistoryJob(settingsManager,newValue).update()
        }
    }
}
