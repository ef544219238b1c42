/*
 * Activates an installed tool by type and channel, with no feed item.
 */
package components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel

internal suspend fun activateInstalledTool(
    manager: ApplicationManager,
    entry: ApplicationManagerModelLocalEntryModel,
) {
    manager.activateApplication(entry.feedItem.applicationType, entry.channelId, null)
}
