/*
 * Renders clickable link text with an optional leading icon and an optional trailing external-link
 * icon, all in one row. The row's content colour and alpha follow the enabled and hover state. A
 * click runs onClick first and then, when url is set, asks the OS integration from
 * LocalOsIntegration to open it. Hover is tracked in local state only when the link is enabled and
 * has a hoverColor, and that state picks the text colour on the next recomposition. The
 * lambdaStrings table is decoded lazily on its first read and supplies the external icon's
 * description.
 */
package jewel

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.ContentAlpha
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerMoveFilter
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.jetbrains.toolbox.demo.LocalOsIntegration

import compose.jewel.Cursor
import compose.jewel.cursor

import jewel.icons.Icon
import jewel.icons.icon.ExternalLink

// Strings used by the link content are stored encoded and decoded on first use.
private val lambdaStrings: Array<String?> by lazy {
    // Six slots are shared by both sections. count carries over between calls, so the second
    // section's entries follow the first's.
    val strings = arrayOfNulls<String>(6)
    var count = 0
    // Each section starts with a piece of known length; every following piece is prefixed by its length char.
    fun decodeSection(data: String, firstLength: Int, key: Int) {
        // For an empty section, only the slots from count to the end are filled, so entries
        // written by an earlier section are kept.
        if (data.isEmpty()) return strings.fill("", count)
        var start = 0
        var length = firstLength
        // Unlike the tables in the other files, start begins at 0. After each chunk, start lands
        // on the length char, its code becomes the next length, and start++ moves past it.
        while (true) {
            strings[count++] = decodeString(key, prepareChars(data.substring(start, start + length)))
            start += length
            if (start >= data.length) break
            length = data[start].code
            start++
        }
    }
    decodeSection("", 64, 3)
    decodeSection("", 50, 4)
    strings
}

/**
 * A one-char chunk is XORed with 0x2f before decoding; longer chunks are left as they are.
 */
private fun prepareChars(value: String): CharArray {
    val chars = value.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x2f).toChar()
    }
    return chars
}

/**
 * Each char is XORed with key xor a mask that cycles over seven positions. For example, with key
 * 3, index 3 uses 3 xor 43 = 40.
 */
private fun decodeString(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 5
            1 -> 24
            2 -> 24
            3 -> 43
            4 -> 42
            5 -> 34
            else -> 47
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}

/**
 * Link. This is a link-style text that can be clicked or used to open URLs.
 * It will automatically change color from [color] to [hoverColor] when
 * hovered.
 *
 * @param text Text to display.
 * @param modifier Optional [Modifier].
 * @param url The optional URL to open when clicked.
 * @param onClick Called when this component is clicked.
 * @param enabled Is this button is enabled and clickable.
 * @param leadingIcon An optional leading icon to render before text.
 * @param leadingIconSize The size for the leading icon.
 * @param leadingIconModifier Optional [Modifier] for the leading icon.
 * @param external Whether to add an external link icon.
 * @param style The [TextStyle] for the text.
 * @param color The default color for the text.
 * @param hoverColor The hover color for the text.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
public fun Link(
    text: String,
    modifier: Modifier = Modifier,
    url: String? = null,
    onClick: (() -> Unit)? = null,
    enabled: Boolean = true,
    leadingIcon: ImageVector? = null,
    leadingIconSize: Dp? = null,
    leadingIconModifier: Modifier = Modifier,
    external: Boolean = false,
    style: TextStyle = MaterialTheme.typography.body1,
    color: Color = MaterialTheme.colors.secondary,
    hoverColor: Color? = null
) {
    // Read during composition, so the click lambda can call openUrl later without reading a
    // composition local there.
    val manager = LocalOsIntegration.current
    // remember keeps the hover flag across recompositions. The flag only changes when the move
    // filter below is attached.
    var hovered by remember { mutableStateOf(false) }

    val finalModifier = modifier
        .defaultMinSize(minWidth = 2.unit) // a blank label still leaves a link to click
        .clickable(
            enabled = enabled,
            role = Role.Button,
            onClick = {
                onClick?.invoke()
                if (url != null) {
                    // onClick has already run, so a caller that passes both onClick and url gets
                    // both effects, in that order.
                    manager.openUrl(url)
                }
            }
        )
        .cursor(Cursor.Hand, enabled) // if it's not clickable, use default cursor
        .run {
            if (!enabled || hoverColor == null) {
                this
            } else {
                // Both handlers return false, so the move events are not consumed and other
                // pointer handlers on this element still receive them.
                this.pointerMoveFilter(
                    onEnter = {
                        hovered = true
                        false
                    },
                    onExit = {
                        hovered = false
                        false
                    }
                )
            }
        }

    // A disabled link ignores both colours and uses onSurface at the disabled alpha, so it reads
    // as plain dimmed text.
    val contentColor = if (enabled) {
        when {
            hovered && hoverColor != null -> hoverColor
            else -> color
        }
    } else {
        MaterialTheme.colors.onSurface
    }

    val contentAlpha = if (enabled) ContentAlpha.high else ContentAlpha.disabled

    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
        modifier = finalModifier
    ) {
        CompositionLocalProvider(
            LocalContentAlpha provides contentAlpha,
            LocalContentColor provides contentColor
        ) {
            leadingIcon?.let {
                // Without an explicit size, the icon takes the font size as dp. For example, body1
                // at 14 sp gives a 14 dp icon.
                val vectorIconSize = when {
                    leadingIconSize != null -> leadingIconSize
                    else -> style.fontSize.value.dp
                }

                androidx.compose.material.Icon(
                    imageVector = it,
                    contentDescription = null,
                    modifier = leadingIconModifier.size(vectorIconSize)
                )

                Spacer(Modifier.width(1.unit))
            }

            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(text, style = style)
                if (external) {
                    Spacer(Modifier.width(0.3.unit))
                    // The external icon is two dp larger than the font size, for example 16 dp for
                    // body1 at 14 sp.
                    androidx.compose.material.Icon(
                        imageVector = Icon.ExternalLink,
                        contentDescription = lambdaStrings[1],
                        modifier = Modifier.size(style.fontSize.value.dp + 2.dp)
                    )
                }
            }
        }
    }
}
