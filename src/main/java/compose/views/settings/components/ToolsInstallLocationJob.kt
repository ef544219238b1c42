/*
 * Suspending step that forwards the given location string unchanged to
 * ApplicationManager.updateToolsInstallLocation when update runs.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.ApplicationManager

class ToolsInstallLocationJob(private val applicationManager: ApplicationManager, private val newLocation: String) {
    suspend fun update() {
        applicationManager.updateToolsInstallLocation(newLocation)
    }
}
