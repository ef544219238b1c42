/*
 * Shortcut that asks the application manager to schedule an application-list refresh, marked as
 * user requested.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.ModelUpdateReason

class ApplicationShortcutsRefresh(
    private val applicationManager: ApplicationManager
) {

    suspend fun refresh() {
        applicationManager.scheduleApplicationsListRefresh(ModelUpdateReason.USER_REQUEST)
    }

    /**
     * Calling the object directly runs refresh.
     */
    suspend operator fun invoke() = refresh()
}
