/*
 * Supplies a StatisticsManager fallback that always fails. When the object initializes,
 * errorMessage is derived once through prepareChars and xorDecrypt, and every invoke call throws
 * it.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.manager.StatisticsManager

internal object LocalStatisticsManagerDefault {
    private val errorMessage: String = xorDecrypt(
        key = 86,
        encryptedChars = prepareChars("")
    )

    /**
     * error throws IllegalStateException each time, so no StatisticsManager is returned.
     */
    public operator fun invoke(): StatisticsManager {
        error(errorMessage)
    }

    private fun prepareChars(input: String): CharArray {
        val chars = input.toCharArray()
        // Modifies the first char only for input of length exactly one.
        if (chars.size == 1) chars[0] = (chars[0].code xor 0x79).toChar()
        return chars
    }

    private fun xorDecrypt(key: Int, encryptedChars: CharArray): String {
        for (index in encryptedChars.indices) {
            val encryptedChar = encryptedChars[index]
            // For example, index 9 gives 9 % 7 = 2, so the char is XORed with 86 xor 0x58 = 0x0E.
            val factor = when (index % 7) {
                0 -> 0x41
                1 -> 0x58
                2 -> 0x58
                3 -> 0x2F
                4 -> 0x38
                5 -> 0x27
                else -> 0x79
            }
            encryptedChars[index] = (encryptedChar.code xor (key xor factor)).toChar()
        }
        return String(encryptedChars).intern()
    }
}
