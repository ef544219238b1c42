/*
 * A layout callback that scrolls its element into view once, on its first layout. A shared Ref is
 * the one-shot flag, and the suspending request runs in the given coroutine scope.
 */
package compose.views.settings

import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.node.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class RelocateOnInitCallback(
    private val isInit: Ref<Boolean>,
    private val relocationRequester: BringIntoViewRequester,
    private val scope: CoroutineScope,
) : Function1<LayoutCoordinates, Unit> {
    override fun invoke(layoutCoordinates: LayoutCoordinates) {
        // Bring the element into view only on its first layout
        if (isInit.value == null) {
            scope.launch { relocationRequester.bringIntoView() }
            // The flag is set right after launching, not inside the coroutine, so a layout pass
            // that arrives before the request finishes cannot launch a second one.
            isInit.value = true
        }
    }
}
