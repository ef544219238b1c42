/*
 * Builds a two-entry string table once at load time and uses its second entry as the key that
 * picks an optional custom item for application activation.
 */
package components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel

suspend fun activateApplicationAction(manager: ApplicationManager, entry: ApplicationManagerModelLocalEntryModel) {
    // The third argument is the matching custom item's feed item, or null when the map has no such
    // key.
    manager.activateApplication(
        entry.feedItem.applicationType,
        entry.channelId,
        entry.customItems[strings[1]]?.feedItem
    )
}

// Splits the packed literal into length-prefixed chunks and decodes each one.
@Suppress("UNCHECKED_CAST")
private val strings: Array<String> = run {
    val decoded = arrayOfNulls<String>(2)
    var index = 0
    val packed = ""
    val length = packed.length
    // The first chunk's length is this char's code, 47; each later length is the char after the
    // previous chunk, so the next chunk starts at index 48.
    var chunkLength = '/'.code
    var position = -1
    if (length == 0) return@run Array(2) { "" }
    while (true) {
        position++
        decoded[index++] = decode(59, unmask(packed.substring(position, position + chunkLength)))
        position += chunkLength
        if (position >= length) {
            break
        }
        chunkLength = packed[position].code
    }
    decoded as Array<String>
}

private fun unmask(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size < 2) {
        // Only one-char chunks are altered.
        chars[0] = (chars[0].code xor 9).toChar()
    }
    return chars
}

// XORs every char with the seed and a key that cycles over seven values.
private fun decode(seed: Int, chars: CharArray): String {
    for (i in chars.indices) {
        val key = when (i % 7) {
            0 -> 40
            1 -> 115
            2 -> 99
            3 -> 76
            4 -> 33
            5 -> 39
            else -> 9
        }
        chars[i] = (chars[i].code xor (seed xor key)).toChar()
    }
    return String(chars).intern()
}
