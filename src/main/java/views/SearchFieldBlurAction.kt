/*
 * Works as a click callback that toggles the search field's focus. A focused field is blurred
 * through the supplied lambda. Otherwise, a mouse-tagged search-activation event is logged and
 * focus is requested. Focus status is read from a shared MutableState that this class never
 * writes.
 */
package views

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.navigation.Navigator

class SearchFieldBlurAction(
    private val blur: () -> Unit,
    private val statisticsManager: StatisticsManager,
    private val navigator: Navigator,
    private val focusRequester: FocusRequester,
    private val isFocused: MutableState<Boolean>,
) : Function0<Unit> {

    // Clicking a focused field blurs it; otherwise the click activates the search.
    override fun invoke() {
        if (isFocused.value) {
            blur()
        } else {
            // This branch matches the hotkey path except for the Mouse generator tag, and every
            // non-Tools tab is counted as Projects.
            statisticsManager.event(
                when (navigator.mainPageTab) {
                    Tab.Tools -> Counters.UI.Tools
                    else -> Counters.UI.Projects
                },
                EventAction.SearchActivation + EventGenerator.Mouse
            )
            focusRequester.requestFocus()
        }
    }
}
