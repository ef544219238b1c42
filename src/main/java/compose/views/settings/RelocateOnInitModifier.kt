package compose.views.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.RelocationRequester
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.relocationRequester
import androidx.compose.ui.node.Ref

internal object RelocateOnInitModifier {
    @Composable
    fun relocateOnInit(
        modifier: Modifier,
    ): Modifier {
        val relocationRequester = remember { RelocationRequester() }
        val isInit = remember { Ref<Boolean>() }
        return modifier
            .onGloballyPositioned(RelocateOnInitCallback(isInit = isInit, relocationRequester = relocationRequester))
            .relocationRequester(relocationRequester = relocationRequester)
    }
}
