/*
 * Function object that writes the username captured at construction into the given settings' proxy
 * authentication.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.datamodel.SelfSettings

internal class ProxySectionUsernameUpdate(
    private val username: String,
) : Function1<SelfSettings, Unit> {

    override fun invoke(settings: SelfSettings) {
        settings.proxy.auth.username = username
    }
}
