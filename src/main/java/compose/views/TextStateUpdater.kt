/*
 * Callable that stores each string it receives into the wrapped state.
 */
package compose.views

import androidx.compose.runtime.MutableState

class TextStateUpdater(private val textState: MutableState<String>) : (String) -> Unit {
    override fun invoke(newText: String) {
        textState.value = newText
    }
}
