/*
 * Used as a settings-update callback: calling it on a SelfSettings stores the captured
 * showInstalledBuild flag into settings.internal.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.datamodel.SelfSettings

internal class InstalledBuildSetter(private val showInstalledBuild: Boolean): (SelfSettings) -> Unit {

    override fun invoke(settings: SelfSettings) {
        settings.internal.showInstalledBuild = showInstalledBuild
    }
}
