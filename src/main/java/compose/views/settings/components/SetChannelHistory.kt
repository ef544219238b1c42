/*
 * Settings edit that writes channelHistory as 1 when newValue is true and 2 when false.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.datamodel.SelfSettings

class SetChannelHistory(private val newValue: Boolean) : (SelfSettings) -> Unit {
    override fun invoke(settings: SelfSettings) {
        settings.channelHistory = if (newValue) 1 else 2
    }
}
