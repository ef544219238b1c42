/*
 * A click handler held as a no-argument function object: each invocation first records a
 * mouse-driven open event for the third-party software counter, then navigates to the third-party
 * screen through the injected navigator.
 */
package compose.views.settings

import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.manager.StatisticsManager

import compose.navigation.Navigator

import navigation.Screen

internal class OpenThirdPartySoftwareAction(
    private val statisticsManager: StatisticsManager,
    private val navigator: Navigator
) : () -> Unit {

    override fun invoke() {
        statisticsManager.event(Counters.UI.ThirdPartySoftware, EventAction.Open + EventGenerator.Mouse)
        navigator.navigate(Screen.ThirdParty)
    }
}
