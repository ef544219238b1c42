/*
 * Supplies a FeedjetManager fallback that always fails. errorMessage is computed once, when the
 * object is initialized, through prepareChars and xorDecrypt, and every invocation throws with it.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.FeedjetManager

internal object LocalFeedjetManagerDefault {
    private val errorMessage: String = xorDecrypt(
        key = 98,
        encryptedChars = prepareChars("")
    )

    /**
     * Never yields a FeedjetManager, because error always throws IllegalStateException.
     */
    public operator fun invoke(): FeedjetManager {
        error(errorMessage)
    }

    private fun prepareChars(input: String): CharArray {
        val chars = input.toCharArray()
        // Alters the first char only when the array holds exactly one char.
        if (chars.size == 1) chars[0] = (chars[0].code xor 0x51).toChar()
        return chars
    }

    private fun xorDecrypt(key: Int, encryptedChars: CharArray): String {
        for (index in encryptedChars.indices) {
            val encryptedChar = encryptedChars[index]
            // For example, index 9 gives 9 % 7 = 2, so the char is XORed with 98 xor 0x45 = 0x27.
            val factor = when (index % 7) {
                0 -> 0x58
                1 -> 0x0D
                2 -> 0x45
                3 -> 0x67
                4 -> 0x63
                5 -> 0x5D
                else -> 0x51
            }
            encryptedChars[index] = (encryptedChar.code xor (key xor factor)).toChar()
        }
        return String(encryptedChars).intern()
    }
}
