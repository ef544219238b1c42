/*
 * Each invocation creates a new Compose boolean state that starts as false.
 */
package compose.views.settings

import androidx.compose.runtime.MutableState

internal object InitExpandedState : Function0<MutableState<Boolean>> {
    override fun invoke(): MutableState<Boolean> {
        return androidx.compose.runtime.mutableStateOf(false)
    }
}
