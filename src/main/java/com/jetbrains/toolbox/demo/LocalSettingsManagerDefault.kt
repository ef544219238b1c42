/*
 * Supplies a SettingsManager fallback that always fails. errorMessage is formed once, at object
 * initialization, by passing a string to prepareChars and then xorDecrypt, and invoke throws it on
 * every call.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.SettingsManager

internal object LocalSettingsManagerDefault {
    private val errorMessage: String = xorDecrypt(
        key = 90,
        encryptedChars = prepareChars("")
    )

    /**
     * Throws IllegalStateException through error, so no SettingsManager is produced.
     */
    public operator fun invoke(): SettingsManager {
        error(errorMessage)
    }

    private fun prepareChars(input: String): CharArray {
        val chars = input.toCharArray()
        // Changes char 0 only when the input is exactly one char long.
        if (chars.size == 1) chars[0] = (chars[0].code xor 0x12).toChar()
        return chars
    }

    private fun xorDecrypt(key: Int, encryptedChars: CharArray): String {
        for (index in encryptedChars.indices) {
            val encryptedChar = encryptedChars[index]
            // For example, index 9 gives 9 % 7 = 2, so the mask is 90 xor 0x21 = 0x7B.
            val factor = when (index % 7) {
                0 -> 0x07
                1 -> 0x2F
                2 -> 0x21
                3 -> 0x79
                4 -> 0x64
                5 -> 0x5D
                else -> 0x12
            }
            encryptedChars[index] = (encryptedChar.code xor (key xor factor)).toChar()
        }
        return String(encryptedChars).intern()
    }
}
