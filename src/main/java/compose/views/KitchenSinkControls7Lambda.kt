/*
 * Adapts a MutableState into a (String) -> Unit callback that stores each received text.
 */
package compose.views

import androidx.compose.runtime.MutableState

private class KitchenSinkControls7Lambda(private val inputStateDelegate: MutableState<String>) :
    (String) -> Unit {

    override fun invoke(text: String) {
        inputStateDelegate.value = text
    }
}
