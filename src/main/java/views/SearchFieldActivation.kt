/*
 * Works as a no-argument hotkey callback for starting a search. It first logs a search-activation
 * analytics event tagged as hotkey-generated, then requests focus through the injected focus
 * requester.
 */
package views

import androidx.compose.ui.focus.FocusRequester
import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.navigation.Navigator

class SearchFieldActivation(
    private val statisticsManager: StatisticsManager,
    private val navigator: Navigator,
    private val focusRequester: FocusRequester,
) : Function0<Unit> {

    override fun invoke() {
        statisticsManager.event(
            when (navigator.mainPageTab) {
                Tab.Tools -> Counters.UI.Tools
                else -> Counters.UI.Projects
            },
            EventAction.SearchActivation + EventGenerator.Hotkey
        )
        focusRequester.requestFocus()
    }
}
