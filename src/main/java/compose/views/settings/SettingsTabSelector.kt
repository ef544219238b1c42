package compose.views.settings

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.Tab
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.POSITIONS

/**
 * Handles a tab pick: stores the chosen position, clears the forced flag and
 * reports the opened tab (`LEFT` is the Settings tab, anything else the About tab).
 */
class SettingsTabSelector(
    private val statisticsManager: StatisticsManager,
    private val selectedTab: MutableState<POSITIONS>,
    private val forced: MutableState<Boolean>,
) {
    operator fun invoke(position: POSITIONS, source: EventGenerator) {
        selectedTab.value = position
        forced.value = false

        val target = if (selectedTab.value == POSITIONS.LEFT) Tab.Settings else Tab.About
        statisticsManager.event(
            Counters.UI.SelfSettings,
            EventAction.Open + source + target
        )
    }
}
