/*
 * Marks the project entry's full path as a special project in the self settings. The name comes
 * from a string decoded once from an embedded table, or from the class's simple name when that
 * string is empty.
 */
package components

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import com.jetbrains.toolbox.datamodel.SelfSettings

class SetSpecialProjectSettings(
    private val entry: ApplicationManagerModelProjectEntry
) : (SelfSettings) -> Unit {

    companion object {
        // Strings are stored encoded and decoded once when the class is loaded
        private val strings: Array<String> = decodeStrings()

        /**
         * Walks the encoded text in chunks: the first is six characters, and each later chunk's
         * length is the code of the character just before it; each chunk is decoded into the next
         * result slot.
         */
        private fun decodeStrings(): Array<String> {
            val result = Array(2) { "" }
            var index = 0
            val encoded = ""
            val length = encoded.length
            var chunkLength = 6
            var position = -1
            if (length == 0) return result
            while (true) {
                position++
                result[index++] = decode(53, prepare(encoded.substring(position, position + chunkLength)))
                position += chunkLength
                if (position >= length) {
                    break
                }
                chunkLength = encoded[position].code
            }
            return result
        }

        private fun prepare(s: String): CharArray {
            val chars = s.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x6c).toChar()
            }
            return chars
        }

        /**
         * Each character is XORed with the key combined with a value that repeats every seven
         * positions, and the result is interned.
         */
        private fun decode(key: Int, chars: CharArray): String {
            for (i in 0 until chars.size) {
                chars[i] = (chars[i].code xor (key xor when (i % 7) {
                    0 -> 58
                    1 -> 87
                    2 -> 22
                    3 -> 78
                    4 -> 30
                    5 -> 126
                    else -> 108
                })).toChar()
            }
            return String(chars).intern()
        }
    }

    override fun invoke(settings: SelfSettings) {
        settings.setSpecialProject(entry.project.fullPath, strings[0].ifEmpty { javaClass.simpleName }, true)
    }
}
