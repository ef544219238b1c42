package compose.views.settings

import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.RelocationRequester
import androidx.compose.ui.node.Ref

internal class RelocateOnInitCallback(
    private val isInit: Ref<Boolean>,
    private val relocationRequester: RelocationRequester
) : Function1<LayoutCoordinates, Unit> {
    override fun invoke(layoutCoordinates: LayoutCoordinates) {
        // Bring the element into view only on its first layout
        if (this@RelocateOnInitCallback.isInit.value == null) {
            this@RelocateOnInitCallback.relocationRequester.bringIntoView()
            this@RelocateOnInitCallback.isInit.value = true
        }
    }
}
