/*
 * A function object that, when invoked, writes its fixed newValue into the restartDockWhenUpdated
 * flag of the settings' tools section.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.datamodel.SelfSettings

class ToolsSectionRestartSetter(private val newValue: Boolean) : Function1<SelfSettings, Unit> {
    override fun invoke(selfSettings: SelfSettings) {
        selfSettings.tools.restartDockWhenUpdated = newValue
    }
}
