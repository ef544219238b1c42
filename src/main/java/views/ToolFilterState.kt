/*
 * Each call returns a new Compose state for tool filter text, starting empty.
 */
package views

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ToolFilterState : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
