package views

import com.jetbrains.toolbox.OSIntegrationManager

class OpenUrl(
    private val osIntegration: OSIntegrationManager,
) {

    suspend fun execute() {
        osIntegration.openUrl(decodedStrings[0])
    }

    private companion object {
        // Packed chunks: the first is 29 chars long, each later one is prefixed by its length char.
        @Suppress("UNCHECKED_CAST")
        private val decodedStrings: Array<String> = run {
            val packed = ""
            val result = arrayOfNulls<String>(2)
            var count = 0
            var chunkLength = 29
            var pos = -1
            if (packed.isEmpty()) return@run Array(2) { "" }
            while (true) {
                pos++
                result[count++] = decode(54, mask(packed.substring(pos, pos + chunkLength)))
                pos += chunkLength
                if (pos >= packed.length) {
                    break
                }
                chunkLength = packed[pos].code
            }
            result as Array<String>
        }

        // Flips the first char of very short encoded strings.
        private fun mask(s: String): CharArray {
            val chars = s.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x7f).toChar()
            }
            return chars
        }

        // XORs each char with the seed and a 7-entry rotating key.
        private fun decode(seed: Int, chars: CharArray): String {
            val keys = intArrayOf(31, 43, 76, 25, 112, 54, 127)
            for (i in chars.indices) {
                chars[i] = (chars[i].code xor (seed xor keys[i % 7])).toChar()
            }
            return String(chars).intern()
        }
    }
}
