/*
 * Supplies an ApplicationManager fallback that always fails. Invoking the object throws, and the
 * message comes from errorMessage, which prepareChars and xorDecrypt compute once when the object
 * is initialized.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.ApplicationManager

internal object LocalApplicationManagerDefault {
    private val errorMessage: String = xorDecrypt(
        key = 28,
        encryptedChars = prepareChars("")
    )

    /**
     * Throws IllegalStateException through error, so no ApplicationManager is ever produced.
     */
    public operator fun invoke(): ApplicationManager {
        error(errorMessage)
    }

    private fun prepareChars(input: String): CharArray {
        val chars = input.toCharArray()
        // Applies only when the input is exactly one char long; other lengths pass through
        // unchanged.
        if (chars.size == 1) chars[0] = (chars[0].code xor 0x57).toChar()
        return chars
    }

    private fun xorDecrypt(key: Int, encryptedChars: CharArray): String {
        for (index in encryptedChars.indices) {
            val encryptedChar = encryptedChars[index]
            // For example, index 9 maps to case 2, giving a mask of 28 xor 0x57 = 0x4B.
            val factor = when (index % 7) {
                0 -> 0x50
                1 -> 0x18
                2 -> 0x57
                3 -> 0x65
                4 -> 0x26
                5 -> 0x7D
                else -> 0x57
            }
            encryptedChars[index] = (encryptedChar.code xor (key xor factor)).toChar()
        }
        return String(encryptedChars).intern()
    }
}
