/*
 * A function object that, when applied to SelfSettings, stores its graphics API in the internal
 * settings.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.datamodel.GraphicsApi
import com.jetbrains.toolbox.datamodel.SelfSettings

internal class SetGraphicsApi(private val api: GraphicsApi): (SelfSettings) -> Unit {
    override fun invoke(settings: SelfSettings) {
        settings.internal.graphicsApi = api
    }
}
