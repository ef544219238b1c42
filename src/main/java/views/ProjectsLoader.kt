/*
 * Shows a loading indicator whose text is entry 1 of a three-entry string table, translated
 * through the injected I18n. The table is built once in the companion initialiser from a block of
 * length-prefixed chunks, and each chunk is XORed with seed 14 combined with a mask that repeats
 * every seven positions.
 */
package views

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import jewel.Loader
import org.xnap.commons.i18n.I18n

class ProjectsLoader(
    private val i18n: I18n
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        // The index must stay below the table size of three.
        Loader(text = i18n.tr(loaderStrings[1]))
    }

    companion object {
        // Strings are kept masked in a length-prefixed block and unpacked once.
        @Suppress("UNCHECKED_CAST")
        private val loaderStrings: Array<String> = run {
            val packed = ""
            val result = arrayOfNulls<String>(3)
            var count = 0
            var chunkLength = 15
            var offset = -1
            // An empty block goes straight to three empty strings, so the chunk loop never slices
            // it.
            if (packed.isEmpty()) return@run Array(3) { "" }
            while (true) {
                offset++
                result[count++] = unmask(14, maskShort(packed.substring(offset, offset + chunkLength)))
                offset += chunkLength
                if (offset >= packed.length) {
                    break
                }
                // The first chunk is 15 characters long. After that, the character at the current
                // offset gives the next chunk's length, and the offset++ at the top of the loop
                // steps past that prefix.
                chunkLength = packed[offset].code
            }
            result as Array<String>
        }

        private fun maskShort(text: String): CharArray {
            val chars = text.toCharArray()
            if (chars.size < 2) {
                // Only a one-character chunk gets this extra flip before unmasking.
                chars[0] = (chars[0].code xor 0x2a).toChar()
            }
            return chars
        }

        private fun unmask(seed: Int, chars: CharArray): String {
            for (index in chars.indices) {
                val mask = when (index % 7) {
                    0 -> 95
                    1 -> 2
                    2 -> 64
                    3 -> 124
                    4 -> 80
                    5 -> 110
                    else -> 42
                }
                // XOR undoes itself, so the same seed and mask both mask and unmask; for example,
                // index 9 uses the mask for 9 % 7 = 2.
                chars[index] = (chars[index].code xor (seed xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
