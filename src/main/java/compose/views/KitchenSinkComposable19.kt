/*
 * Computes label once, when the object is initialized, by passing a literal through prepare and
 * then decode, and renders it in a Compose Text whenever the object is invoked.
 */
package compose.views

import androidx.compose.material.Text
import androidx.compose.runtime.Composable

object KitchenSinkComposable19 {
    private val label: String = decode(12, prepare(""))

    @Composable
    operator fun invoke() {
        Text(text = label)
    }

    private fun prepare(s: String): CharArray {
        val chars = s.toCharArray()
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor 0x60).toChar()
        }
        return chars
    }

    // Reverses the obfuscator's rolling XOR on a string constant.
    private fun decode(seed: Int, chars: CharArray): String {
        for (index in chars.indices) {
            // The key repeats every seven characters, so index 9 uses the case for 2; each
            // character is XORed in place with seed xor that key.
            val key = when (index % 7) {
                0 -> 48
                1 -> 120
                2 -> 76
                3 -> 12
                4 -> 74
                5 -> 122
                else -> 96
            }
            chars[index] = (chars[index].code xor (seed xor key)).toChar()
        }
        return String(chars).intern()
    }

}
