/*
 * Renders a settings form row holding a link button that asks the OS integration manager to open
 * the system proxy settings. The button's label is translated from an entry of messages. That
 * table is built once when the file loads, by a loop that cuts a packed string into
 * length-prefixed chunks and XORs each chunk with a key that depends on position.
 */
package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.LayoutDirection
import com.jetbrains.toolbox.OSIntegrationManager
import jewel.LinkButton
import compose.components.form.Field
import compose.components.form.DefaultFieldPaddings
import jewel.unit
import org.xnap.commons.i18n.I18n

internal class ProxyOsLinkField(
    private val i18n: I18n,
    private val osIntegration: OSIntegrationManager,
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        // Start and end insets reuse the default field paddings resolved for left-to-right layout,
        // while top and bottom are replaced by 2 and 1 units.
        Field(
            paddings = PaddingValues(
                start = DefaultFieldPaddings.calculateStartPadding(LayoutDirection.Ltr),
                top = 2.unit,
                end = DefaultFieldPaddings.calculateEndPadding(LayoutDirection.Ltr),
                bottom = 1.unit,
            ),
        ) {
            LinkButton(
                text = i18n.tr(messages[1]),
                onClick = { osIntegration.openSystemProxySettings() },
            )
        }
    }
}

// Decodes the packed, XOR-encoded string table; each chunk after the first is prefixed by its length.
private val messages: Array<String?> = run {
    val packed = ""
    val destination = arrayOfNulls<String>(3)
    var index = 0
    val packedLength = packed.length
    // The first chunk's length is fixed at 43; each later length is read from the character code
    // at that chunk's start, which the startIndex++ on the next pass then skips.
    var info = 43
    var startIndex = -1
    while (true) {
        if (packed.isEmpty()) { destination.fill(""); break }
        startIndex++
        val endIndex = startIndex + info
        val res = packed.substring(startIndex, endIndex).toXorCharArray().decryptString(14)
        destination[index++] = res
        startIndex += info
        if (startIndex >= packedLength) {
            break
        }
        info = packed[startIndex].code
    }
    destination
}

private fun String.toXorCharArray(): CharArray {
    val chars = toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x0B).toChar()
    }
    return chars
}

private fun CharArray.decryptString(seed: Int): String {
    val size = size
    val charArray = this
    for (i in 0 until size) {
        val c = charArray[i]
        // The key cycles through seven constants by position, each XORed with the seed; for
        // example, with seed 14, position 0 uses 14 xor 120 = 118 and position 7 uses the same key
        // again.
        val index = i % 7
        val multiInt: Int = when (index) {
            0 -> 120
            1 -> 69
            2 -> 63
            3 -> 88
            4 -> 33
            5 -> 60
            else -> 11
        }
        charArray[i] = (c.code xor (seed xor multiInt)).toChar()
    }
    return String(charArray).intern()
}
