/*
 * Shared Compose helpers. A private string table is filled once by unpacking chunks through
 * decode; its entries serve as translation keys and as a provider id for the functions below.
 * HumanizedRelativeTime picks a time unit from elapsed seconds. Two effect wrappers tie a
 * subscription or a set of window shortcuts to the lifetime of a composition. The remaining
 * helpers look up account providers and insert soft hyphens.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import com.jetbrains.toolbox.Subscription
import com.jetbrains.toolbox.accounts.AccountManager
import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider
import com.jetbrains.toolbox.accounts.SpaceAccountProvider
import com.jetbrains.toolbox.demo.LocalApplicationWindow
import com.jetbrains.toolbox.demo.LocalI18n
import compose.Shortcut

// String table, decoded once when the file class is loaded
private val strings: Array<String> = run {
    // Always 35 slots; any slot the unpacking never reaches keeps its empty string.
    val result = Array(35) { "" }
    var index = 0
    var packed = ""
    var length = packed.length
    // The length of the first chunk is fixed here. Every later chunk length is read from the
    // character just before that chunk.
    var chunkLength = '\r'.code
    // Starts at -1 so that the first offset++ lands on index 0; for later chunks the same
    // increment steps over the length character.
    var offset = -1
    // A source with no characters leaves all slots empty, and the loop never runs.
    if (length == 0) return@run result
    outer@ while (true) {
        // Chunks from the first source are decoded with this key, and chunks from the second with
        // the key set near the end of the inner loop.
        var key = 121
        offset++
        var chunk = packed.substring(offset, offset + chunkLength)
        var stage = -1
        while (true) {
            val decoded = decode(key, toKeyedChars(chunk))
            // Stage -1 means the first source is still being read and each of its chunks restarts
            // the outer loop. Stage 0 means the second source, whose chunks stay in the inner loop
            // until it runs out.
            when (stage) {
                0 -> {
                    result[index++] = decoded
                    offset += chunkLength
                    if (offset < length) {
                        chunkLength = packed[offset].code
                    } else {
                        break@outer
                    }
                }

                else -> {
                    result[index++] = decoded
                    offset += chunkLength
                    if (offset < length) {
                        chunkLength = packed[offset].code
                        continue@outer
                    }
                    // The first source is used up, so the loop switches to the second source with
                    // its own first length and restarts offsets at -1.
                    packed = ""
                    length = packed.length
                    chunkLength = '\u0005'.code
                    offset = -1
                }
            }
            key = 91
            offset++
            chunk = packed.substring(offset, offset + chunkLength)
            stage = 0
        }
    }
    result
}

private fun toKeyedChars(value: String): CharArray {
    val chars = value.toCharArray()
    if (chars.size < 2) {
        // Only a chunk of exactly one character gets this extra XOR on that character before
        // decode.
        chars[0] = (chars[0].code xor 0x12).toChar()
    }
    return chars
}

private fun decode(key: Int, chars: CharArray): String {
    for (position in chars.indices) {
        // The mask repeats every 7 positions, so the same input character decodes to different
        // output depending on where it sits in the chunk.
        val mask = when (position % 7) {
            0 -> 76
            1 -> 14
            2 -> 60
            3 -> 123
            4 -> 82
            5 -> 114
            else -> 18
        }
        chars[position] = (chars[position].code xor (key xor mask)).toChar()
    }
    // Interning makes equal decoded strings share one instance.
    return String(chars).intern()
}

@Composable
fun HumanizedRelativeTime(time: Long): String {
    val i18n = LocalI18n.current

    // Computed only when the function is composed; nothing here schedules a recomposition, so the
    // text does not advance on its own. A future time gives a negative value and falls into the
    // first branch.
    val timeSinceInSeconds = (System.currentTimeMillis() - time) / 1000

    return when {
        timeSinceInSeconds < 60 -> i18n.tr(strings[6])
        // Each branch divides by its unit with integer division and passes that same count twice.
        // For example, 5400 seconds is past 3600 but under 86400, so it gives 5400 / 3600 = 1.
        timeSinceInSeconds < 3600 -> i18n.trn(
            strings[18],
            strings[21],
            timeSinceInSeconds / 60,
            timeSinceInSeconds / 60
        )

        timeSinceInSeconds < 86400 -> i18n.trn(
            strings[30],
            strings[27],
            timeSinceInSeconds / 3600,
            timeSinceInSeconds / 3600
        )

        timeSinceInSeconds < 604800 -> i18n.trn(
            strings[13],
            strings[11],
            timeSinceInSeconds / 86400,
            timeSinceInSeconds / 86400
        )

        // Weeks are used from 7 days up to 30 days; 29 days gives 2505600 / 604800 = 4.
        timeSinceInSeconds < 2592000 -> i18n.trn(
            strings[20],
            strings[16],
            timeSinceInSeconds / 604800,
            timeSinceInSeconds / 604800
        )

        timeSinceInSeconds < 31536000 -> i18n.trn(
            strings[23],
            strings[3],
            timeSinceInSeconds / 2592000,
            timeSinceInSeconds / 2592000
        )

        else -> i18n.trn(
            strings[8],
            strings[28],
            timeSinceInSeconds / 31_536_000,
            timeSinceInSeconds / 31_536_000
        )
    }
}

@Composable
fun <T> DisposableSignalSubscription(block: DisposableEffectScope.() -> Subscription<T>) {
    // Keyed on Unit, so the block runs once when the call enters composition and is not rerun if
    // block changes. The subscription is closed when the call leaves composition.
    DisposableEffect(Unit) {
        val subscription = block()
        onDispose {
            subscription.close()
        }
    }
}

@Composable
fun DisposableShortcutSubscription(input: Any, block: ShortcutSubscriptionScope.() -> Unit) {
    val applicationWindow = LocalApplicationWindow.current

    // When input changes, the old effect is disposed first, removing its shortcuts, and then the
    // block runs again with a fresh list.
    DisposableEffect(input) {
        val shortcuts = mutableListOf<Shortcut>()
        ShortcutSubscriptionScope(shortcuts, applicationWindow).block()
        object : DisposableEffectResult {
            override fun dispose() {
                // Only shortcuts recorded in this list are removed from the window.
                for (shortcut in shortcuts) {
                    applicationWindow.removeShortcut(shortcut)
                }
            }
        }
    }
}

val AccountManager.jba: JetBrainsAccountProvider
    get() = providers.value.filterIsInstance<JetBrainsAccountProvider>().single()

val AccountManager.space: SpaceAccountProvider
    get() = providers.value.firstOrNull { it.id == strings[0] } as SpaceAccountProvider

/**
 * Inserts a soft hyphen after every character of this string so that the text
 * can be line-wrapped at any position.
 */
fun String.breakable(): String = buildString {
    // The hyphen follows every char, the last one included, so "ab" becomes "a", soft hyphen, "b",
    // soft hyphen.
    this@breakable.forEach {
        append(it)
        append('\u00AD') // soft hyphen - an "optional hyphen" which hints at possible line breaking place in a string
    }
}
