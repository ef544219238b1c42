package views

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.utf16CodePoint

class SearchFieldKeyHandler(
    private val searchState: MutableState<String>,
    private val focusRequester: FocusRequester,
) : Function1<KeyEvent, Boolean> {

    // While the search field is empty, a typed letter or digit starts a new search.
    override fun invoke(event: KeyEvent): Boolean {
        if (!searchState.value.isEmpty()) return false
        if (!event.utf16CodePoint.toChar().isLetterOrDigit()) return false
        searchState.value = event.utf16CodePoint.toChar().toString()
        focusRequester.requestFocus()
        return true
    }
}
