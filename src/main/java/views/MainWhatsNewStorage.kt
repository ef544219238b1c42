/*
 * When invoked on a Storage, it writes a string unpacked once from a length-prefixed block into
 * lastShownWhatsNewVersion. If that string is empty, it writes the object's simple class name
 * instead.
 */
package views

import com.jetbrains.toolbox.Storage

object MainWhatsNewStorage : (Storage) -> Unit {

    // Strings are kept masked in a length-prefixed block and unpacked once.
    @Suppress("UNCHECKED_CAST")
    private val storageStrings: Array<String> = run {
        val packed = ""
        val result = arrayOfNulls<String>(2)
        var count = 0
        // The first chunk is 12 chars with no prefix, and each later chunk starts with a char
        // whose code is its length.
        var chunkLength = 12
        var offset = -1
        // An empty block yields two empty strings, so invoke falls back to the class name.
        if (packed.isEmpty()) return@run Array(2) { "" }
        while (true) {
            offset++
            result[count++] = unmask(24, maskShort(packed.substring(offset, offset + chunkLength)))
            offset += chunkLength
            if (offset >= packed.length) {
                break
            }
            chunkLength = packed[offset].code
        }
        result as Array<String>
    }

    override operator fun invoke(storage: Storage) {
        storage.lastShownWhatsNewVersion = storageStrings[1].ifEmpty { javaClass.simpleName }
    }

    private fun maskShort(text: String): CharArray {
        val chars = text.toCharArray()
        // Only single-char chunks get the extra xor with 0x7f.
        if (chars.size < 2) {
            chars[0] = (chars[0].code xor 0x7f).toChar()
        }
        return chars
    }

    private fun unmask(seed: Int, chars: CharArray): String {
        for (index in chars.indices) {
            val mask = when (index % 7) {
                0 -> 102
                1 -> 83
                2 -> 51
                3 -> 20
                4 -> 38
                5 -> 49
                else -> 127
            }
            // The seed is xored with a key chosen by index mod 7, and a second pass with the same
            // seed restores the input.
            chars[index] = (chars[index].code xor (seed xor mask)).toChar()
        }
        return String(chars).intern()
    }

}
