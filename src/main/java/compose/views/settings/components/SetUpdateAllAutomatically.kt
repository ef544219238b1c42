/*
 * Settings edit that copies the captured flag into the updateAllAutomatically field of
 * settings.tools on each invoke.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.datamodel.SelfSettings

class SetUpdateAllAutomatically(private val updateAllAutomatically: Boolean) : (SelfSettings) -> Unit {
    override fun invoke(settings: SelfSettings) {
        settings.tools.updateAllAutomatically = updateAllAutomatically
    }
}
