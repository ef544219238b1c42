/*
 * Supplies an AccountManager fallback that always fails. Calling the object throws, with a message
 * built once, when the object is first initialized, by passing a string through prepareChars and
 * then xorDecrypt.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.accounts.AccountManager

internal object LocalAccountManagerDefault {
    private val errorMessage: String = xorDecrypt(
        key = 42,
        encryptedChars = prepareChars("")
    )

    /**
     * Never returns an AccountManager, because error throws IllegalStateException carrying
     * errorMessage.
     */
    public operator fun invoke(): AccountManager {
        error(errorMessage)
    }

    private fun prepareChars(input: String): CharArray {
        val chars = input.toCharArray()
        // Only a one-character input gets this extra XOR, and only on its first char.
        if (chars.size == 1) chars[0] = (chars[0].code xor 0x3F).toChar()
        return chars
    }

    private fun xorDecrypt(key: Int, encryptedChars: CharArray): String {
        for (index in encryptedChars.indices) {
            val encryptedChar = encryptedChars[index]
            // The mask repeats every seven chars. For example, index 9 gives 9 % 7 = 2, so the
            // mask is 42 xor 0x34 = 0x1E.
            val factor = when (index % 7) {
                0 -> 0x40
                1 -> 0x60
                2 -> 0x34
                3 -> 0x07
                4 -> 0x6F
                5 -> 0x29
                else -> 0x3F
            }
            encryptedChars[index] = (encryptedChar.code xor (key xor factor)).toChar()
        }
        return String(encryptedChars).intern()
    }
}
