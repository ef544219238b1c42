/*
 * Holds a settings manager, an open item and a project entry, and hands the pair to the settings
 * manager as project open-item settings.
 */
package components

import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import com.jetbrains.toolbox.datamodel.OpenItem

internal class ProjectMenuUpdateAction(
    private val settingsManager: SettingsManager,
    private val openItem: OpenItem,
    private val entry: ApplicationManagerModelProjectEntry
) {

    /**
     * Suspending, so it must run inside a coroutine; it finishes only after the settings update
     * returns.
     */
    suspend fun update() {
        settingsManager.updateSettings(ProjectOpenItemSettings(openItem, entry))
    }
}
