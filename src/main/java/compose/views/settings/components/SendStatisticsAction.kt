/*
 * Callable settings action that forces an analytics dump, then shows a snackbar confirming that
 * statistics were sent.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SnackbarInfo
import com.jetbrains.toolbox.manager.SnackbarManager
import com.jetbrains.toolbox.manager.StatisticsManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SendStatisticsAction(
    private val statisticsManager: StatisticsManager,
    private val snackbarManager: SnackbarManager,
) : () -> Unit {

    override fun invoke() {
        GlobalScope.launch {
            // The snackbar follows this call in the same coroutine, so it appears only if the dump
            // returns without throwing.
            statisticsManager.forcedDumpJBAnalytics()
            snackbarManager.showSnackbar(SnackbarInfo.statisticsWasSent())
        }
    }
}
