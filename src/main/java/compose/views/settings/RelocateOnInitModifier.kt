/*
 * Adds a one-time bring-into-view behaviour to a modifier. The requester and flag are remembered
 * across recompositions, the positioning callback fires the request, and the requester modifier
 * ties that request to this element.
 */
package compose.views.settings

import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.node.Ref

internal object RelocateOnInitModifier {
    @Composable
    fun relocateOnInit(
        modifier: Modifier,
    ): Modifier {
        val relocationRequester = remember { BringIntoViewRequester() }
        // A Ref, not state, so setting the flag causes no recomposition; remembering it keeps it
        // set after the first layout, so later recompositions do not scroll again.
        val isInit = remember { Ref<Boolean>() }
        val scope = rememberCoroutineScope()
        return modifier
            .onGloballyPositioned(RelocateOnInitCallback(isInit = isInit, relocationRequester = relocationRequester, scope = scope))
            .bringIntoViewRequester(bringIntoViewRequester = relocationRequester)
    }
}
