/*
 * Supplies a StorageManager fallback that always fails. A message built once, at object
 * initialization, by prepareChars and then xorDecrypt is what invoke throws on every call.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.manager.StorageManager

internal object LocalStorageManagerDefault {
    private val errorMessage: String = xorDecrypt(
        key = 126,
        encryptedChars = prepareChars("")
    )

    /**
     * Always throws IllegalStateException via error and returns no StorageManager.
     */
    public operator fun invoke(): StorageManager {
        error(errorMessage)
    }

    private fun prepareChars(input: String): CharArray {
        val chars = input.toCharArray()
        // Affects only a one-char array, changing its single char.
        if (chars.size == 1) chars[0] = (chars[0].code xor 0x56).toChar()
        return chars
    }

    private fun xorDecrypt(key: Int, encryptedChars: CharArray): String {
        for (index in encryptedChars.indices) {
            val encryptedChar = encryptedChars[index]
            // The mask is key xor factor per index. For example, index 9 gives case 2, so the mask
            // is 126 xor 0x4F = 0x31.
            val factor = when (index % 7) {
                0 -> 0x4D
                1 -> 0x55
                2 -> 0x4F
                3 -> 0x05
                4 -> 0x6F
                5 -> 0x1B
                else -> 0x56
            }
            encryptedChars[index] = (encryptedChar.code xor (key xor factor)).toChar()
        }
        return String(encryptedChars).intern()
    }
}
