/*
 * Asks the manager to downgrade the entry's application on its channel, identified by its feed
 * item's application type.
 */
package components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel

suspend fun downgradeApplicationAction(manager: ApplicationManager, entry: ApplicationManagerModelLocalEntryModel) {
    manager.downgradeApplication(entry.feedItem.applicationType, entry.channelId)
}
