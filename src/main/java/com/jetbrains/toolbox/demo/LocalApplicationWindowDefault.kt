/*
 * Supplies an ApplicationWindow fallback that always fails. The message is computed once, at
 * object initialization, by running a string through prepareChars and xorDecrypt, and every invoke
 * call throws it.
 */
package com.jetbrains.toolbox.demo

import compose.ApplicationWindow

internal object LocalApplicationWindowDefault {
    private val errorMessage: String = xorDecrypt(
        key = 47,
        encryptedChars = prepareChars("")
    )

    /**
     * The declared return type is never reached, because error always throws
     * IllegalStateException.
     */
    public operator fun invoke(): ApplicationWindow {
        error(errorMessage)
    }

    private fun prepareChars(input: String): CharArray {
        val chars = input.toCharArray()
        // Only touches index 0, and only for single-char input.
        if (chars.size == 1) chars[0] = (chars[0].code xor 0x37).toChar()
        return chars
    }

    private fun xorDecrypt(key: Int, encryptedChars: CharArray): String {
        for (index in encryptedChars.indices) {
            val encryptedChar = encryptedChars[index]
            // The factor cycles with period seven. For example, index 9 gives 9 % 7 = 2, so the
            // mask is 47 xor 0x37 = 0x18.
            val factor = when (index % 7) {
                0 -> 0x0F
                1 -> 0x30
                2 -> 0x37
                3 -> 0x07
                4 -> 0x5C
                5 -> 0x42
                else -> 0x37
            }
            encryptedChars[index] = (encryptedChar.code xor (key xor factor)).toChar()
        }
        return String(encryptedChars).intern()
    }
}
