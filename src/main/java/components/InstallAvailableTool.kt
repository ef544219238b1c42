/*
 * Asks the manager to install the given application type at the given build.
 */
package components

import com.jetbrains.toolbox.ApplicationManager

internal suspend fun installAvailableTool(
    manager: ApplicationManager,
    applicationType: String,
    build: String,
) {
    manager.installApplication(applicationType, build)
}
