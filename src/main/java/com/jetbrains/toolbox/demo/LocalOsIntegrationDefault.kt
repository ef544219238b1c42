/*
 * Supplies an OSIntegrationManager fallback that always fails. Object initialization runs a string
 * through prepareChars and xorDecrypt once to form errorMessage, and invoke throws with it every
 * time.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.OSIntegrationManager

internal object LocalOsIntegrationDefault {
    private val errorMessage: String = xorDecrypt(
        key = 38,
        encryptedChars = prepareChars("")
    )

    /**
     * error throws IllegalStateException unconditionally, so no OSIntegrationManager is returned.
     */
    public operator fun invoke(): OSIntegrationManager {
        error(errorMessage)
    }

    private fun prepareChars(input: String): CharArray {
        val chars = input.toCharArray()
        // Only when the array has length one is its sole char XORed here.
        if (chars.size == 1) chars[0] = (chars[0].code xor 0x06).toChar()
        return chars
    }

    private fun xorDecrypt(key: Int, encryptedChars: CharArray): String {
        for (index in encryptedChars.indices) {
            val encryptedChar = encryptedChars[index]
            // Each index uses key xor factor. For example, index 9 gives 9 % 7 = 2, so the mask is
            // 38 xor 0x0D = 0x2B.
            val factor = when (index % 7) {
                0 -> 0x4D
                1 -> 0x3A
                2 -> 0x0D
                3 -> 0x42
                4 -> 0x43
                5 -> 0x74
                else -> 0x06
            }
            encryptedChars[index] = (encryptedChar.code xor (key xor factor)).toChar()
        }
        return String(encryptedChars).intern()
    }
}
