/*
 * Tells the manager to skip the default update for the entry's application type on the entry's
 * channel.
 */
package components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel

suspend fun skipDefaultUpdateAction(manager: ApplicationManager, entry: ApplicationManagerModelLocalEntryModel) {
    manager.skipDefaultUpdateItem(entry.feedItem.applicationType, entry.channelId)
}
