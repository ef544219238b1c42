/*
 * Supplies an ApplicationDiskUsage fallback that always fails. When the object is first
 * initialized, errorMessage is built from prepareChars followed by xorDecrypt, and invoke throws
 * with that message every time.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.ApplicationDiskUsage

internal object LocalDiskUsageDefault {
    private val errorMessage: String = xorDecrypt(
        key = 74,
        encryptedChars = prepareChars("")
    )

    /**
     * Always throws IllegalStateException via error and returns no ApplicationDiskUsage.
     */
    public operator fun invoke(): ApplicationDiskUsage {
        error(errorMessage)
    }

    private fun prepareChars(input: String): CharArray {
        val chars = input.toCharArray()
        // Single-char inputs alone get this XOR on char 0; every other length is left as is.
        if (chars.size == 1) chars[0] = (chars[0].code xor 0x21).toChar()
        return chars
    }

    private fun xorDecrypt(key: Int, encryptedChars: CharArray): String {
        for (index in encryptedChars.indices) {
            val encryptedChar = encryptedChars[index]
            // For example, index 9 gives 9 % 7 = 2, so the mask is 74 xor 0x6A = 0x20.
            val factor = when (index % 7) {
                0 -> 0x09
                1 -> 0x21
                2 -> 0x6A
                3 -> 0x3F
                4 -> 0x32
                5 -> 0x58
                else -> 0x21
            }
            encryptedChars[index] = (encryptedChar.code xor (key xor factor)).toChar()
        }
        return String(encryptedChars).intern()
    }
}
