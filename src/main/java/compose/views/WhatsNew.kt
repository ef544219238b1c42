/*
 * Two screens show release notes. WhatsNewInLatestApp covers an available or running update of the
 * app itself, and WhatsNewInCurrentApp covers the running version. Both collect
 * UpdateManager.status as Compose state and hand the notes to the shared WhatsNew component. The
 * first screen also shows an update button that becomes a loader while the update runs. Its labels
 * come from InfoMessageStrings, a five-slot table decoded from two blocks on first access.
 */
package compose.views

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.demo.LocalUpdateManager
import components.layout.View
import jewel.Loader
import compose.components.WhatsNew
import jewel.Button
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@Composable
fun WhatsNewInLatestApp() {
    val updateManager = LocalUpdateManager.current
    val statisticsManager = LocalStatisticsManager.current
    val updateInfo by updateManager.status.collectAsState()

    // Decides whether View shows its top content. It stays true both before and during an update.
    val hasWhatsNew =
        updateInfo.updateAvailable || updateInfo.updateRunning

    View(infoMessage = {
        val i18n = LocalI18n.current
        if (updateInfo.updateRunning) {
            Loader(i18n.tr(InfoMessageStrings.values[2]))
        } else {
            Button(
                onClick = {
                    GlobalScope.launch {
                        // Runs on GlobalScope so the update outlives the screen. The screen learns
                        // of progress only through the collected status.
                        updateManager.update(false)
                    }
                },
                text = i18n.tr(InfoMessageStrings.values[0]),
                enabled = !updateInfo.updateRunning,
                primary = true
            )
        }
    }, bottomContent = {
        updateInfo.whats_new?.let { WhatsNew(it) }
    }, topContentVisible = hasWhatsNew)
}

@Composable
fun WhatsNewInCurrentApp() {
    val updateManager = LocalUpdateManager.current
    val updateInfo by updateManager.status.collectAsState()
    // Notes come from the current feed item; when there is no item or it has no notes, the bottom
    // area stays empty.
    View(bottomContent = {
        val whatsNew = updateInfo.currentFeedItem?.whatsNew
        whatsNew?.let { WhatsNew(it) }
    })
}

// String table for the info message, decoded on first use.
private object InfoMessageStrings {
    val values: Array<String?> = decodeAll()

    /**
     * Decodes two blocks in turn. The first block uses key 6 with a first chunk of 6 characters,
     * and the second uses key 7 with a first chunk of 20. count keeps rising across both blocks,
     * so the second block's entries follow the first's.
     */
    private fun decodeAll(): Array<String?> {
        val result = arrayOfNulls<String>(5)
        var count = 0
        var data = ""
        var length = data.length
        var chunkLength = 6
        var position = -1
        outer@ while (true) {
            // Tested only at the top of the outer loop, so it applies to the first block. An empty
            // first block leaves all five slots as "".
            if (data.isEmpty()) { result.fill(""); break }
            var key = 6
            position++
            var chunk = data.substring(position, position + chunkLength)
            var secondPart = false
            while (true) {
                result[count++] = decode(key, prepare(chunk))
                position += chunkLength
                // While text remains, the next length is read. In the first block, continue@outer
                // starts the next chunk with key 6 again. In the second block, the inner loop goes
                // on with key 7.
                if (position < length) {
                    chunkLength = data[position].code
                    if (!secondPart) continue@outer
                } else if (secondPart) {
                    break@outer
                } else {
                    // When the first block runs out, the walk switches to the second block and
                    // resets position to -1, so the following position++ starts at 0.
                    data = ""
                    length = data.length
                    chunkLength = 20
                    position = -1
                }
                key = 7
                position++
                chunk = data.substring(position, position + chunkLength)
                secondPart = true
            }
        }
        return result
    }

    private fun prepare(text: String): CharArray {
        val chars = text.toCharArray()
        if (chars.size < 2) {
            chars[0] = (chars[0].code xor 0x26).toChar()
        }
        return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
        for (index in chars.indices) {
            // The mask cycles every seven characters, so index 7 reuses the entry for 0.
            val mask = when (index % 7) {
                0 -> 104
                1 -> 40
                2 -> 92
                3 -> 28
                4 -> 109
                5 -> 24
                else -> 38
            }
            chars[index] = (chars[index].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
