/*
 * Supplies a SnackbarManager fallback that always fails. Its message is computed once, at object
 * initialization, by prepareChars then xorDecrypt, and each invoke throws with it.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.manager.SnackbarManager

internal object LocalSnackbarManagerDefault {
    private val errorMessage: String = xorDecrypt(
        key = 46,
        encryptedChars = prepareChars("")
    )

    /**
     * Never returns a SnackbarManager, because error always throws IllegalStateException.
     */
    public operator fun invoke(): SnackbarManager {
        error(errorMessage)
    }

    private fun prepareChars(input: String): CharArray {
        val chars = input.toCharArray()
        // Only a single-char input has its one char XORed here.
        if (chars.size == 1) chars[0] = (chars[0].code xor 0x2A).toChar()
        return chars
    }

    private fun xorDecrypt(key: Int, encryptedChars: CharArray): String {
        for (index in encryptedChars.indices) {
            val encryptedChar = encryptedChars[index]
            // The factor repeats every seven positions. For example, index 9 gives case 2, so the
            // mask is 46 xor 0x59 = 0x77.
            val factor = when (index % 7) {
                0 -> 0x3B
                1 -> 0x04
                2 -> 0x59
                3 -> 0x36
                4 -> 0x5D
                5 -> 0x38
                else -> 0x2A
            }
            encryptedChars[index] = (encryptedChar.code xor (key xor factor)).toChar()
        }
        return String(encryptedChars).intern()
    }
}
