/*
 * A callable that stores each checked value it receives into the given checkbox state.
 */
package compose.views

import androidx.compose.runtime.MutableState

internal class KitchenSinkControls3CheckboxLambda(private val checkboxState: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        checkboxState.value = checked
    }
}
