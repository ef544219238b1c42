/*
 * Asks the application manager to schedule a refresh of the applications list, marked as a user
 * request.
 */
package views

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.ModelUpdateReason

class ApplicationRefresh(
    private val applicationManager: ApplicationManager
) {

    suspend fun execute() {
        applicationManager.scheduleApplicationsListRefresh(ModelUpdateReason.USER_REQUEST)
    }
}
