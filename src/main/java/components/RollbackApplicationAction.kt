/*
 * Rolls back the entry's application through the manager, identified by its feed item's
 * application type and channel id.
 */
package components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel

suspend fun rollbackApplicationAction(manager: ApplicationManager, entry: ApplicationManagerModelLocalEntryModel) {
    manager.rollbackApplication(entry.feedItem.applicationType, entry.channelId)
}
