/*
 * Computes a string once, when the object is initialized, by running a literal through prepare and
 * then decode, and renders it in a Compose Text each time the object is invoked as a composable.
 */
package compose.views

import androidx.compose.material.Text
import androidx.compose.runtime.Composable

object KitchenSinkComposable18 {
    private val text: String = decode(77, prepare(""))

    @Composable
    operator fun invoke() {
        Text(text = text)
    }

    private fun prepare(s: String): CharArray {
        val chars = s.toCharArray()
        // Only a one-character array has its single character XORed with 3 before decoding; arrays
        // of any other length pass through unchanged.
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor 3).toChar()
        }
        return chars
    }

    // Reverses the obfuscator's rolling XOR on a string constant.
    private fun decode(seed: Int, chars: CharArray): String {
        for (index in chars.indices) {
            val key = when (index % 7) {
                0 -> 66
                1 -> 118
                2 -> 6
                3 -> 119
                4 -> 51
                5 -> 26
                else -> 3
            }
            chars[index] = (chars[index].code xor (seed xor key)).toChar()
        }
        return String(chars).intern()
    }

}
