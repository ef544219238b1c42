/*
 * Boolean callback that starts ToolsUpdateAllAutomaticallyJob in a GlobalScope coroutine; invoke
 * does not wait, and each call launches its own coroutine with no ordering between them.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ToolsUpdateAllAutomaticallyHandler(private val settingsManager: SettingsManager) : (Boolean) -> Unit {
    override fun invoke(updateAllAutomatically: Boolean) {
        GlobalScope.launch {
            ToolsUpdateAllAutomaticallyJob(settingsManager, updateAllAutomatically).update()
        }
    }
}
