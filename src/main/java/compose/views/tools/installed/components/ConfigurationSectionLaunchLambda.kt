/*
 * Wraps a settings update as a function of one String, so it can be passed wherever a string
 * callback is expected.
 */
package compose.views.tools.installed.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.IntelliJModel
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class ConfigurationSectionLaunchLambda(
    private val applicationManager: ApplicationManager,
    private val tool: ApplicationManagerModelLocalEntryModel,
    private val intellijSettings: IntelliJModel
) : Function1<String, Unit> {
    /**
     * The xmx text is not validated here. The call returns at once, and the settings are applied
     * later on a GlobalScope coroutine, using the tool's application type and channel.
     */
    override operator fun invoke(xmx: String) {
        GlobalScope.launch {
            applicationManager.applySettingsModel(
                tool.feedItem.applicationType,
                tool.channelId,
                tool.settingsModel.copy(intellijSettings = intellijSettings.copy(xmx = xmx))
            )
        }
    }
}
