/*
 * Asks the manager to update the entry's application type on the entry's channel, and suspends
 * until that call returns.
 */
package components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel

internal suspend fun updateInstalledTool(
    manager: ApplicationManager,
    entry: ApplicationManagerModelLocalEntryModel,
) {
    manager.updateApplication(entry.feedItem.applicationType, entry.channelId)
}
