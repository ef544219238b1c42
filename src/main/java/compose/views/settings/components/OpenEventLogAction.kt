/*
 * Callable settings action that opens the statistics event log when invoked.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.manager.StatisticsManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class OpenEventLogAction(
    private val statisticsManager: StatisticsManager,
) : () -> Unit {

    override fun invoke() {
        // Runs in GlobalScope, so invoke returns before the event log is opened.
        GlobalScope.launch {
            statisticsManager.openEventLog()
        }
    }
}
