/*
 * Builds a deferred install action for a grid item as a suspend lambda.
 */
package compose.components

import com.jetbrains.toolbox.ApplicationManager
import kotlinx.coroutines.CoroutineScope

/**
 * Calling this installs nothing; the install starts only when a caller runs the returned lambda in
 * a CoroutineScope, with type and build passed through unchanged.
 */
internal fun gridItemInstall(
    applicationManager: ApplicationManager,
    applicationType: String,
    availableBuild: String
): suspend CoroutineScope.() -> Unit = {
    applicationManager.installApplication(applicationType, availableBuild)
}
