/*
 * Ends the loader's session when the owning DisposableEffect leaves composition.
 */
package compose.jewel

import androidx.compose.runtime.DisposableEffectResult

import com.jetbrains.toolbox.ExternalResourceLoader

internal class ResourceSessionDisposer(val resourceLoader: ExternalResourceLoader) : DisposableEffectResult {
    override fun dispose() = resourceLoader.endSession()
}
