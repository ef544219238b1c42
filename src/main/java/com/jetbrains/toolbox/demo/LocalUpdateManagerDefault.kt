/*
 * Supplies an UpdateManager fallback that always fails. Its message is computed once, at object
 * initialization, by prepareChars followed by xorDecrypt, and each invoke call throws it.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.UpdateManager

internal object LocalUpdateManagerDefault {
    private val errorMessage: String = xorDecrypt(
        key = 13,
        encryptedChars = prepareChars("")
    )

    /**
     * Always throws IllegalStateException from error, so no UpdateManager is returned.
     */
    public operator fun invoke(): UpdateManager {
        error(errorMessage)
    }

    private fun prepareChars(input: String): CharArray {
        val chars = input.toCharArray()
        // XORs the sole char only when the input is one char long.
        if (chars.size == 1) chars[0] = (chars[0].code xor 0x17).toChar()
        return chars
    }

    private fun xorDecrypt(key: Int, encryptedChars: CharArray): String {
        for (index in encryptedChars.indices) {
            val encryptedChar = encryptedChars[index]
            // For example, index 9 gives case 2, so the mask is 13 xor 0x2F = 0x22.
            val factor = when (index % 7) {
                0 -> 0x2C
                1 -> 0x41
                2 -> 0x2F
                3 -> 0x7E
                4 -> 0x77
                5 -> 0x42
                else -> 0x17
            }
            encryptedChars[index] = (encryptedChar.code xor (key xor factor)).toChar()
        }
        return String(encryptedChars).intern()
    }
}
