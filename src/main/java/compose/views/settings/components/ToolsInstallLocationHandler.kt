/*
 * Callback taking a new install location string and running ToolsInstallLocationJob in
 * GlobalScope, so invoke returns before the update finishes.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.ApplicationManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ToolsInstallLocationHandler(private val applicationManager: ApplicationManager) : (String) -> Unit {
    override fun invoke(newLocation: String) {
        GlobalScope.launch { ToolsInstallLocationJob(applicationManager,newLocation).update()
        }
    }
}
