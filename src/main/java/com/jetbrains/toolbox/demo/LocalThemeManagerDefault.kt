/*
 * Supplies a ThemeManager fallback that always fails. errorMessage is made once, at object
 * initialization, through prepareChars and xorDecrypt, and invoke throws with it every time.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.ThemeManager

internal object LocalThemeManagerDefault {
    private val errorMessage: String = xorDecrypt(
        key = 13,
        encryptedChars = prepareChars("")
    )

    /**
     * Never yields a ThemeManager, because error throws IllegalStateException.
     */
    public operator fun invoke(): ThemeManager {
        error(errorMessage)
    }

    private fun prepareChars(input: String): CharArray {
        val chars = input.toCharArray()
        // Runs only when the input has exactly one char.
        if (chars.size == 1) chars[0] = (chars[0].code xor 0x51).toChar()
        return chars
    }

    private fun xorDecrypt(key: Int, encryptedChars: CharArray): String {
        for (index in encryptedChars.indices) {
            val encryptedChar = encryptedChars[index]
            // For example, index 9 gives 9 % 7 = 2, so the mask is 13 xor 0x10 = 0x1D.
            val factor = when (index % 7) {
                0 -> 0x55
                1 -> 0x07
                2 -> 0x10
                3 -> 0x77
                4 -> 0x5B
                5 -> 0x50
                else -> 0x51
            }
            encryptedChars[index] = (encryptedChar.code xor (key xor factor)).toChar()
        }
        return String(encryptedChars).intern()
    }
}
