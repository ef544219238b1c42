package components

import androidx.compose.runtime.Composable
import jewel.MoreIcon

object ToolsListComposables {
    private val lambda1IconName = unmask(42, intArrayOf(6, 97, 62, 111, 68, 109, 47), "")
    private val lambda2IconName = unmask(49, intArrayOf(35, 104, 35, 99, 35, 71, 53), "")
    private val lambda3IconName = unmask(121, intArrayOf(99, 62, 52, 115, 53, 121, 89), "")

    internal val lambda_1: @Composable () -> Unit = {
        MoreIcon(lambda1IconName)
    }

    internal val lambda_2: @Composable () -> Unit = {
        MoreIcon(lambda2IconName)
    }

    internal val lambda_3: @Composable () -> Unit = {
        MoreIcon(lambda3IconName)
    }
}

// Removes the XOR masking of a string literal: a single character is first masked with the
// last key, then each character is masked with seed xor keys[index % 7].
private fun unmask(seed: Int, keys: IntArray, masked: String): String {
    val chars = masked.toCharArray()
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor keys[6]).toChar()
    }
    for (index in chars.indices) {
        chars[index] = (chars[index].code xor (seed xor keys[index % 7])).toChar()
    }
    return String(chars).intern()
}
