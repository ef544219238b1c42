/*
 * Starts the channel-settings save without suspending the caller by launching
 * SaveChannelSettingsCoroutine in GlobalScope with the chosen flag.
 */
package compose.views.tools.installed.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SaveChannelSettingsLauncher(private val applicationManager: ApplicationManager,
                                  private val tool: ApplicationManagerModelLocalEntryModel) {

	operator fun invoke(enabled: Boolean) {
		@OptIn(DelicateCoroutinesApi::class)
		GlobalScope.launch {
			SaveChannelSettingsCoroutine(
				applicationManager,
				tool,
				enabled
			)()
		}
	}
}
