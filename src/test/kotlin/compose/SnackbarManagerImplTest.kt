/*
 * Checks that cancelling a snackbar request while its message is on screen does not block an
 * identical later request. A SnackbarManagerImpl is connected to a real SnackbarHostState, and
 * statistics is an interface proxy that answers every call with null. The first coroutine is
 * cancelled mid-show, and the second ends only after the test dismisses its message.
 */
package compose

import androidx.compose.material.SnackbarHostState
import com.jetbrains.toolbox.SnackbarInfo
import com.jetbrains.toolbox.manager.StatisticsManager
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import java.lang.reflect.Proxy
import kotlin.test.Test

class SnackbarManagerImplTest {
    private val statistics = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(StatisticsManager::class.java)) { _, _, _ -> null }
        as StatisticsManager

    @Test
    fun aMessageWhoseCallerWasCancelledCanBeShownAgain() = runBlocking {
        val host = SnackbarHostState()
        val snackbars = SnackbarManagerImpl(statistics).apply { connect(host) }
        // Polls every 10 ms until the host shows a message, failing after 5 seconds.
        suspend fun shown() = withTimeout(5_000) { while (host.currentSnackbarData == null) delay(10) }
        val first = launch { snackbars.showSnackbar(SnackbarInfo.statisticsWasSent()) }
        shown()
        first.cancelAndJoin()
        val second = launch { snackbars.showSnackbar(SnackbarInfo.statisticsWasSent()) }
        shown()
        host.currentSnackbarData!!.dismiss()
        second.join()
    }
}
