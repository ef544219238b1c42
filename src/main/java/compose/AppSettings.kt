/*
 * Declares the composition local that carries SelfSettings. Reading it with no provider above
 * calls error with a message decoded at load by the helpers below. A public nullable guardFlags
 * array is also kept here.
 */
package compose

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf

import com.jetbrains.toolbox.datamodel.SelfSettings

private val appSettingsErrorMessage: String = decodeString(43, toEncodedChars(""))

val AppSettings: ProvidableCompositionLocal<SelfSettings> =
    compositionLocalOf { error(appSettingsErrorMessage) }

var guardFlags: IntArray? = null

private fun toEncodedChars(value: String): CharArray {
    val chars = value.toCharArray()
    // A one-char value gets an extra XOR before the positional pass.
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x61).toChar()
    }
    return chars
}

// Decodes a string literal with a position-dependent XOR key.
private fun decodeString(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        val mask = when (i % 7) {
            0 -> 22
            1 -> 32
            2 -> 57
            3 -> 114
            4 -> 30
            5 -> 14
            else -> 97
        }
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
