package views

import androidx.compose.runtime.MutableState

/**
 * Clears the search field.
 * @param searchState The searchState
 * */
class ClearSearchAction(private val searchState: MutableState<String>) : () -> Unit {
  override fun invoke() {
    searchState.value = ""
  }
}
