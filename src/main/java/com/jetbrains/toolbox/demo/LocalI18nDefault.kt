/*
 * Supplies an I18n fallback that always fails. A message made once, at object initialization, by
 * prepareChars then xorDecrypt is thrown by every invoke call.
 */
package com.jetbrains.toolbox.demo

import org.xnap.commons.i18n.I18n

internal object LocalI18nDefault {
    private val errorMessage: String = xorDecrypt(
        key = 76,
        encryptedChars = prepareChars("")
    )

    /**
     * Throws IllegalStateException via error, so it returns no I18n instance.
     */
    public operator fun invoke(): I18n {
        error(errorMessage)
    }

    private fun prepareChars(input: String): CharArray {
        val chars = input.toCharArray()
        // Takes effect only for one-char input, on that single char.
        if (chars.size == 1) chars[0] = (chars[0].code xor 0x32).toChar()
        return chars
    }

    private fun xorDecrypt(key: Int, encryptedChars: CharArray): String {
        for (index in encryptedChars.indices) {
            val encryptedChar = encryptedChars[index]
            // For example, index 9 gives case 2, so the mask is 76 xor 0x47 = 0x0B.
            val factor = when (index % 7) {
                0 -> 0x59
                1 -> 0x62
                2 -> 0x47
                3 -> 0x7A
                4 -> 0x59
                5 -> 0x20
                else -> 0x32
            }
            encryptedChars[index] = (encryptedChar.code xor (key xor factor)).toChar()
        }
        return String(encryptedChars).intern()
    }
}
