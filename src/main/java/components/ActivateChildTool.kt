/*
 * Asks the application manager to activate a tool's type and channel, passing the open item's feed
 * item.
 */
package components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ToolOpenItem

internal suspend fun activateChildTool(
    manager: ApplicationManager,
    tool: ApplicationManagerModelLocalEntryModel,
    openItem: ToolOpenItem,
) {
    manager.activateApplication(tool.feedItem.applicationType, tool.channelId, openItem.feedItem)
}
