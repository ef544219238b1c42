package components

import androidx.compose.material.TabRowDefaults
import androidx.compose.runtime.Composable
import jewel.MoreIcon

object ProjectsListComposables {
    private val lambda2IconName = unmask(67, intArrayOf(93, 26, 34, 14, 67, 67, 19), "")

    internal val divider: @Composable (Boolean) -> Unit = {
        TabRowDefaults.Divider()
    }

    internal val moreIcon: @Composable () -> Unit = {
        MoreIcon(lambda2IconName)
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
