/*
 * Turns a feed item's available build into a suspend lambda that installs it through the
 * ApplicationManager.
 */
package compose.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import kotlinx.coroutines.CoroutineScope

/**
 * Nothing is installed here; the returned lambda passes the item's applicationType and build to
 * installApplication only when run in a CoroutineScope.
 */
private fun installAvailableVersion(
    applicationManager: ApplicationManager,
    availableVersion: RemoteFeedItem
): suspend CoroutineScope.() -> Unit = {
    applicationManager.installApplication(
        availableVersion.applicationType,
        availableVersion.build
    )
}
