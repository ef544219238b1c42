/*
 * Invoked with no arguments, it opens the what's-new screen for the current app update. It first
 * logs a header mouse-open analytics event, then navigates and stores a version marker in the
 * shared state. Last, it persists the what's-new storage in the background. The marker is computed
 * once in the companion object.
 */
package views

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.analytics.EventAction.Open
import com.jetbrains.toolbox.analytics.EventGenerator.Mouse
import com.jetbrains.toolbox.analytics.EventSource.Header
import com.jetbrains.toolbox.manager.StatisticsManager
import com.jetbrains.toolbox.manager.StorageManager
import compose.navigation.Navigator
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import navigation.Screen

class WhatsNewAction(
    private val statisticsManager: StatisticsManager,
    private val selfUpdates: UpdateInfo,
    private val navigator: Navigator,
    private val lastShownVersion: MutableState<String>,
    private val storageManager: StorageManager,
) : () -> Unit {

    override fun invoke() {
        showWhatsNew()
    }

    private fun showWhatsNew() {
        statisticsManager.whatsNew(Open, Mouse, selfUpdates.current, Header)
        navigator.navigate(Screen.WhatsNewInCurrentApp(selfUpdates))
        // The shared state is set before the background storage update runs, so it changes even if
        // persistence finishes later or fails.
        lastShownVersion.value = versionMarker
        // Because this uses GlobalScope, invoke returns at once and the update is tied to no
        // caller's lifecycle.
        GlobalScope.launch {
            StorageUpdateTask(storageManager).execute()
        }
    }

    internal companion object {
        /**
         * If decoding yields an empty string, the marker is MainWhatsNewStorage's simple class
         * name instead.
         */
        internal val versionMarker: String = decode(47, mask("")).ifEmpty { MainWhatsNewStorage.javaClass.simpleName }

        // Flips the first char of very short encoded strings.
        private fun mask(s: String): CharArray {
            val chars = s.toCharArray()
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x36).toChar()
            }
            return chars
        }

        // XORs each char with the seed and a 7-entry rotating key.
        private fun decode(seed: Int, chars: CharArray): String {
            val keys = intArrayOf(79, 54, 28, 27, 54, 100, 54)
            for (i in chars.indices) {
                // With seed 47, index 0 uses 47 xor 79 = 96, and the key index wraps every 7
                // chars.
                chars[i] = (chars[i].code xor (seed xor keys[i % 7])).toChar()
            }
            return String(chars).intern()
        }
    }
}
