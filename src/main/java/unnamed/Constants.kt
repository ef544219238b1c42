/*
 * Decodes packed string blobs at load time, exposes chosen entries as URL constants and builds an
 * issue-report URL from the running kernel name. It also holds the window size, padding and theme
 * color constants. Each blob is split into segments, any one-character segment gets an extra mask,
 * and each segment is XOR-decoded with a key. Top-level properties initialize in textual order, so
 * the decoded tables must be declared above every property that reads them.
 */
package unnamed

import androidx.compose.ui.graphics.Color
import com.jetbrains.toolbox.OS
import jewel.unit

/**
 * Must stay above the URL properties and the report URL below, which index into it during
 * initialization.
 */
private val decodedStrings = decodeStrings()

// Each blob holds consecutive segments; the first segment length is fixed and
// every following segment is preceded by a character holding its length.
private fun decodeStrings(): Array<String> {
    // Ten slots are filled in segment order across both blobs; more than ten segments in total
    // would throw ArrayIndexOutOfBoundsException.
    val ss = Array(10, { "" })
    var i = 0

    var s = ""
    var length = s.length
    var c = 25
    // Starts at -1 because every pass increments first; after a segment it points at the length
    // character, so the increment steps past it, e.g. a 25-character first segment at 0..24, its
    // length character at 25, the next segment from 26.
    var i1 = -1
    if (length == 0) return ss
    while (true) {
        i1++
        ss[i++] = decodeString(93, prepareChars(s.substring(i1, i1 + c)))
        i1 += c
        if (i1 >= length) break
        // A length character that claims more characters than remain makes the next substring
        // throw.
        c = s[i1].code
    }
    s = ""
    length = s.length
    c = 35
    i1 = -1
    while (true) {
        i1++
        ss[i++] = decodeString(108, prepareChars(s.substring(i1, i1 + c)))
        i1 += c
        if (i1 >= length) break
        c = s[i1].code
    }
    return ss
}

// Single-character segments get an extra mask before the keyed pass.
private fun prepareChars(s: String): CharArray {
    val cs = s.toCharArray()
    if (cs.size < 2) {
        // Applied before the keyed pass, so a one-character segment is XORed twice.
        cs[0] = (cs[0].code xor 0x17).toChar()
    }
    return cs
}

private fun decodeString(key: Int, cs: CharArray): String {
    for (i2 in cs.indices) {
        // The mask cycles every seven characters and is combined with the key, e.g. index 8 gives
        // 8 % 7 = 1, so 2, and with key 93 the character is XORed with 95.
        val i7 = when (i2 % 7) {
            0 -> 80
            1 -> 2
            2 -> 39
            3 -> 97
            4 -> 8
            5 -> 56
            else -> 23
        }
        cs[i2] = (cs[i2].code xor (key xor i7)).toChar()
    }
    // Interning returns the canonical instance, so equal decoded strings share one object.
    return String(cs).intern()
}

/**
 * Uses the same segment scheme with two slots, key 123 and a first segment length of 2.
 */
private fun decodeMessages(): Array<String> {
    val ss = Array(2, { "" })
    var i = 0

    val s = ""
    val length = s.length
    var c = 2
    var i1 = -1
    if (length == 0) return ss
    while (true) {
        i1++
        ss[i++] = decodeMessage(123, prepareMessageChars(s.substring(i1, i1 + c)))
        i1 += c
        if (i1 >= length) break
        c = s[i1].code
    }
    return ss
}

private fun prepareMessageChars(s: String): CharArray {
    val cs = s.toCharArray()
    if (cs.size < 2) {
        cs[0] = (cs[0].code xor 1).toChar()
    }
    return cs
}

private fun decodeMessage(key: Int, cs: CharArray): String {
    for (i2 in cs.indices) {
        val i7 = when (i2 % 7) {
            0 -> 118
            1 -> 124
            2 -> 44
            3 -> 34
            4 -> 108
            5 -> 86
            else -> 1
        }
        cs[i2] = (cs[i2].code xor (key xor i7)).toChar()
    }
    return String(cs).intern()
}

/**
 * Exposed as a plain static field for Java callers instead of through a getter.
 */
@JvmField
val HOMEPAGE_URL: String = decodedStrings[0]
@JvmField
val FAQ_URL: String = decodedStrings[1]
@JvmField
val SHORTCUTS_URL: String = decodedStrings[8]
@JvmField
val BLOG_URL: String = decodedStrings[9]

/**
 * Must be declared above REPORT_ISSUE_URL, which reads messages[1] while it is being initialized.
 */
private val messages = decodeMessages()

/**
 * Computed once when the file's properties initialize, so it reflects the OS at that moment.
 */
val REPORT_ISSUE_URL = generateReportIssueUrl()

private fun generateReportIssueUrl(): String {
    val oses = listOf(
        decodedStrings[5],
        decodedStrings[4],
        decodedStrings[7]
    )

    val separator = decodedStrings[3]
    val kernelName = OS.kernelName

    // Every OS except the current one is turned into an argument
    val removeOsesArg =
        oses.filter { it != kernelName }.joinToString(separator = separator) { messages[1] + it }
    // Slot 6, the joined arguments, slot 2 and then the kernel name; if the kernel name matches no
    // list entry, all three entries become arguments.
    return "${decodedStrings[6]}$removeOsesArg${decodedStrings[2]}$kernelName"
}

const val APP_WINDOW_WIDTH = 440
const val APP_WINDOW_HEIGHT = 700
const val APP_WINDOW_HEIGHT_SCREEN_RATIO = 0.8
const val APP_WINDOW_OFFSET = 5
val APP_HORIZONTAL_PADDING = 3.unit
val APP_VERTICAL_PADDING = 2.unit

val HEADER_BACKGROUND = Color(0xFF121314)
/**
 * Arguments run light then dark, so in a light theme the snackbar uses the header background.
 */
val SNACKBAR_BACKGROUND = FeatureColor(HEADER_BACKGROUND, Color(0xFFF1F1F1))
val HOVER_BACKGROUND = FeatureColor(Color(0xFFEBF6FF), Color(0xFF0B1A26))
val SNACKBAR_TEXT_COLOR = FeatureColor(Color.White, Color.Black)
val SECONDARY_TEXT_COLOR = FeatureColor(Color(0xFF737577), Color(0xFF80929D))
val WARNING_TEXT_COLOR = FeatureColor(Color(0xFFCC8B00), Color(0xFFEDA200))
val LINK_HOVER_COLOR = FeatureColor(Color(0xFF1264CC), Color(0xFF7CBAF7))
