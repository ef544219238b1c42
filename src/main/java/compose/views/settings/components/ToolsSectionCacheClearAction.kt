/*
 * A function object for a clear-cache button. Invoking it sets isClearing to true at once, then a
 * GlobalScope coroutine runs clearDownloadCache and sets isClearing back to false once that
 * returns.
 */
package compose.views.settings.components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.ApplicationDiskUsage
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/** Clears the download cache; [isClearing] is true meanwhile. */
internal class ToolsSectionCacheClearAction(
    private val diskUsage: ApplicationDiskUsage,
    private val isClearing: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        isClearing.value = true
        GlobalScope.launch {
            diskUsage.clearDownloadCache()
            isClearing.value = false
        }
    }
}
