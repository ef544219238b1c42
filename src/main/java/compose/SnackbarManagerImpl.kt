/*
 * Shows snackbars through a host state that connect must supply before showSnackbar runs. A
 * mutex-guarded list of pending texts drops any request whose text is already queued or showing.
 * Each completed snackbar with a notification type sends a statistics event.
 */
package compose

import androidx.compose.material.SnackbarDuration
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.SnackbarResult

import com.jetbrains.toolbox.InAppNotificationDuration
import com.jetbrains.toolbox.SnackbarInfo
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.manager.SnackbarManager
import com.jetbrains.toolbox.manager.StatisticsManager

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class SnackbarManagerImpl(val statisticsManager: StatisticsManager) : SnackbarManager {
    /**
     * Calling showSnackbar before connect throws when this is read, after the text was added, and
     * the finally block then removes it.
     */
    private lateinit var connectedState: SnackbarHostState
    private val mutex = Mutex()

    /**
     * Texts of snackbars that are queued or on screen.
     */
    private val messages = mutableListOf<String>()

    fun connect(snackbarHostState: SnackbarHostState) {
        connectedState = snackbarHostState
    }

    override suspend fun showSnackbar(info: SnackbarInfo): Boolean? {
        mutex.withLock {
            // Null marks a dropped duplicate, distinct from false for a dismissed snackbar.
            if (messages.contains(info.legacyMessage)) return null
            messages.add(info.legacyMessage)
        }

        val actualResult = try {
            connectedState.showSnackbar(
                info.legacyMessage,
                info.legacyActionLabel,
                when (info.duration) {
                    InAppNotificationDuration.Short -> SnackbarDuration.Short
                    InAppNotificationDuration.Long -> SnackbarDuration.Long
                    InAppNotificationDuration.Indefinite -> SnackbarDuration.Indefinite
                }
            )
        } finally {
            // NonCancellable lets the removal finish even if the caller is cancelled while
            // waiting; otherwise the text would stay listed and block every later snackbar with
            // it.
            withContext(NonCancellable) {
                mutex.withLock {
                    messages.remove(info.legacyMessage)
                }
            }
        }

        // Only reached on normal completion, so cancelled snackbars send no event.
        sendStatisticsIfRequired(actualResult, info, EventGenerator.Mouse)

        // True only for ActionPerformed; dismissal or timeout gives false.
        return actualResult == SnackbarResult.ActionPerformed
    }

    private fun sendStatisticsIfRequired(
        result: SnackbarResult,
        info: SnackbarInfo,
        generator: EventGenerator,
    ) {
        val action = if (result == SnackbarResult.ActionPerformed) {
            EventAction.Ok
        } else {
            EventAction.Cancel
        }
        // Snackbars without a notification type send nothing.
        info.notificationType?.let {
            statisticsManager.event(
                Counters.UI.Notifications,
                generator + action + it
            )
        }
    }
}
