package navigation

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.i18n.i18n

private val STRINGS_TABLE = intArrayOf(55, 32, 126, 76, 91, 58, 14)
// Encoded string table: two segments of length-prefixed chunks, each segment with its own key
private val strings: Array<String> = Array(5) { "" }.also {
    val next = decodeSegment("", 5, 35, it, 0)
    decodeSegment("", 28, 24, it, next)
}

@Composable
fun Tab.getTitle(): String {
    val i18n = LocalI18n.current
    return i18n.tr(name)
}

@Suppress("unused") // There is only code for i18n translation. Real use are dynamic values of some loaded enum values
private fun __for_gettext() {
    i18n.tr(strings[1])
    i18n.tr(strings[0])
}

// Decodes chunks from data into target starting at start; returns the next free index
private fun decodeSegment(data: String, firstLength: Int, key: Int, target: Array<String>, start: Int): Int {
    if (data.isEmpty()) return target.size
    var count = start
    var length = firstLength
    var index = -1
    while (true) {
        index++
        target[count++] = decode(key, toChars(data.substring(index, index + length)))
        index += length
        if (index >= data.length) {
            return count
        }
        length = data[index].code
    }
}

private fun toChars(s: String): CharArray {
    val chars = s.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0xe).toChar()
    }
    return chars
}

private fun decode(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        chars[i] = (chars[i].code xor (key xor STRINGS_TABLE[i % 7])).toChar()
    }
    return String(chars).intern()
}
