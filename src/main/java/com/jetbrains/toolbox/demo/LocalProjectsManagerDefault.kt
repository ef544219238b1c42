/*
 * Supplies a ProjectsManager fallback that always fails. The thrown message is built a single
 * time, at object initialization, by prepareChars followed by xorDecrypt, and each call to invoke
 * throws it.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.manager.ProjectsManager

internal object LocalProjectsManagerDefault {
    private val errorMessage: String = xorDecrypt(
        key = 35,
        encryptedChars = prepareChars("")
    )

    /**
     * Always ends in IllegalStateException from error and never returns a ProjectsManager.
     */
    public operator fun invoke(): ProjectsManager {
        error(errorMessage)
    }

    private fun prepareChars(input: String): CharArray {
        val chars = input.toCharArray()
        // Applies to a one-char input only; any other size is returned untouched.
        if (chars.size == 1) chars[0] = (chars[0].code xor 0x60).toChar()
        return chars
    }

    private fun xorDecrypt(key: Int, encryptedChars: CharArray): String {
        for (index in encryptedChars.indices) {
            val encryptedChar = encryptedChars[index]
            // For example, index 9 gives case 2, so the mask is 35 xor 0x75 = 0x56.
            val factor = when (index % 7) {
                0 -> 0x72
                1 -> 0x44
                2 -> 0x75
                3 -> 0x59
                4 -> 0x02
                5 -> 0x4C
                else -> 0x60
            }
            encryptedChars[index] = (encryptedChar.code xor (key xor factor)).toChar()
        }
        return String(encryptedChars).intern()
    }
}
