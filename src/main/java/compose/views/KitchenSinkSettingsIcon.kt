/*
 * Draws the Jewel settings icon at getUnit(2) size. Its content description is computed once, when
 * the object is created, by running prepare and then decode.
 */
package compose.views

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import jewel.getUnit
import jewel.icons.Icon as JewelIcon
import jewel.icons.icon.Settings

object KitchenSinkSettingsIcon {
    /**
     * Decoded with seed 121. Each character is XORed with 121 combined with a key that cycles
     * every seven positions.
     */
    private val contentDescription: String = decode(121, prepare(""))

    @Composable
    operator fun invoke() {
        Icon(JewelIcon.Settings, contentDescription, modifier = Modifier.size(getUnit(2)))
    }

    private fun prepare(s: String): CharArray {
        val chars = s.toCharArray()
        // Tests for exactly one character, so only single-character input gets the extra 0xb XOR,
        // and an empty array is returned unchanged.
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor 0xb).toChar()
        }
        return chars
    }

    // Reverses the obfuscator's rolling XOR on a string constant.
    private fun decode(seed: Int, chars: CharArray): String {
        for (index in chars.indices) {
            val key = when (index % 7) {
                0 -> 107
                1 -> 98
                2 -> 68
                3 -> 42
                4 -> 77
                5 -> 28
                else -> 11
            }
            chars[index] = (chars[index].code xor (seed xor key)).toChar()
        }
        return String(chars).intern()
    }

}
