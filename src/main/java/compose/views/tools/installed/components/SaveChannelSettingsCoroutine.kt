/*
 * Saves the enabled flag for the tool's channel through the application manager, keyed by the feed
 * item's application type and the channel id.
 */
package compose.views.tools.installed.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ChannelSettings

class SaveChannelSettingsCoroutine(
	private val applicationManager: ApplicationManager,
	private val tool: ApplicationManagerModelLocalEntryModel,
	private val enabled: Boolean
) {

	suspend operator fun invoke() {
		applicationManager.saveChannelSettings(
			tool.feedItem.applicationType,
			tool.channelId,
			tool.settings?.copy(enabled = enabled) ?: ChannelSettings(enabled = enabled),
		)
	}
}
