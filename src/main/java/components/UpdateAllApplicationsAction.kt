/*
 * A suspending action that delegates to the ApplicationManager's updateAllInstalledApplications
 * when invoked.
 */
package components

import com.jetbrains.toolbox.ApplicationManager

class UpdateAllApplicationsAction(
    private val applicationManager: ApplicationManager,
) {
    suspend operator fun invoke() {
        applicationManager.updateAllInstalledApplications()
    }
}
