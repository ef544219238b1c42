/*
 * Records a mouse-driven open event on the settings UI counter, then navigates to the settings
 * screen, so the event is logged before navigation begins.
 */
package views

import com.jetbrains.toolbox.analytics.Counters.UI
import com.jetbrains.toolbox.analytics.EventAction.Open
import com.jetbrains.toolbox.analytics.EventGenerator.Mouse
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.navigation.Navigator
import navigation.Screen

class SettingsOpen(
    private val statisticsManager: StatisticsManager,
    private val navigator: Navigator,
) {

    suspend fun execute() {
        statisticsManager.event(UI.SelfSettings, Open + Mouse)
        navigator.navigate(Screen.Settings())
    }
}
