/*
 * A callable that writes each text it receives into the given string state.
 */
package compose.views

import androidx.compose.runtime.MutableState

internal class KitchenSinkControls5TextLambda(private val textStateDelegate: MutableState<String>) : (String) -> Unit {
    override fun invoke(text: String) {
        textStateDelegate.value = text
    }
}
