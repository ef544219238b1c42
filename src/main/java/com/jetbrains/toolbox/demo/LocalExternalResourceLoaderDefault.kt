/*
 * Supplies an ExternalResourceLoader fallback that always fails. A message is derived once, at
 * object initialization, through prepareChars and then xorDecrypt, and invoke throws it on each
 * call.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.ExternalResourceLoader

internal object LocalExternalResourceLoaderDefault {
    private val errorMessage: String = xorDecrypt(
        key = 63,
        encryptedChars = prepareChars("")
    )

    /**
     * error throws IllegalStateException here, so callers never receive an ExternalResourceLoader.
     */
    public operator fun invoke(): ExternalResourceLoader {
        error(errorMessage)
    }

    private fun prepareChars(input: String): CharArray {
        val chars = input.toCharArray()
        // Runs only for a one-char array and changes just that char.
        if (chars.size == 1) chars[0] = (chars[0].code xor 0x51).toChar()
        return chars
    }

    private fun xorDecrypt(key: Int, encryptedChars: CharArray): String {
        for (index in encryptedChars.indices) {
            val encryptedChar = encryptedChars[index]
            // Position picks the factor modulo seven. For example, index 9 gives case 2, so the
            // mask is 63 xor 0x05 = 0x3A.
            val factor = when (index % 7) {
                0 -> 0x20
                1 -> 0x35
                2 -> 0x05
                3 -> 0x4D
                4 -> 0x67
                5 -> 0x5A
                else -> 0x51
            }
            encryptedChars[index] = (encryptedChar.code xor (key xor factor)).toChar()
        }
        return String(encryptedChars).intern()
    }
}
