/*
 * Wraps the Material Button, TextButton and OutlinedButton in one composable that picks the
 * variant from flags. All three share the same height floor, hand cursor, shape, padding and
 * elevation settings. A caller's colors always take precedence. Otherwise each variant uses its
 * own Material defaults, and the text and outlined variants switch their content color to onError
 * when danger is set.
 */
package jewel

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonColors
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.ButtonElevation
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import compose.jewel.Cursor
import compose.jewel.cursor

/**
 * Default padding for every variant, with the first getUnit value as horizontal padding and the
 * second as vertical padding.
 */
val ButtonPaddingValues = PaddingValues(getUnit(2), getUnit(0))

/**
 * The text parameter is read only by the default content lambda, so passing custom content means
 * text is not shown. The default elevation is zero for the normal, pressed and disabled states.
 */
@Composable
fun Button(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    // Style
    shape: CornerBasedShape = MaterialTheme.shapes.small,
    minHeight: Dp = getUnit(3),
    contentPadding: PaddingValues = ButtonPaddingValues,
    contentStyle: TextStyle = MaterialTheme.typography.body2,
    // Elevation
    elevation: ButtonElevation = ButtonDefaults.elevation(0.dp, 0.dp, 0.dp),
    // States
    enabled: Boolean = true,
    // Styling
    primary: Boolean = false,
    textButton: Boolean = false,
    danger: Boolean = false,
    colors: ButtonColors? = null,
    content: @Composable RowScope.() -> Unit = { Text(text, style = contentStyle) },
) {
    // The primary flag is checked first, so primary=true combined with textButton or danger still
    // gives a filled button with the standard colors. When neither primary nor textButton is set,
    // the outlined variant is used.
    if (primary) Button(
        onClick,
        modifier = modifier.heightIn(min = minHeight).cursor(Cursor.Hand, enabled),
        enabled,
        elevation = elevation,
        shape = shape,
        colors = colors ?: ButtonDefaults.buttonColors(),
        contentPadding = contentPadding,
    ) { content() }
    else if (textButton) TextButton(
        onClick,
        modifier = modifier.heightIn(min = minHeight).cursor(Cursor.Hand, enabled),
        enabled,
        elevation = elevation,
        shape = shape,
        colors = colors ?: if (danger) ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colors.onError) else ButtonDefaults.textButtonColors(),
        contentPadding = contentPadding,
    ) {
        // Content runs inside the button's RowScope, so RowScope modifiers such as weight work
        // here.
        content()
    }
    else OutlinedButton(
        onClick,
        modifier = modifier.heightIn(min = minHeight).cursor(Cursor.Hand, enabled),
        enabled,
        elevation = elevation,
        shape = shape,
        colors = colors ?: if (danger) ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colors.onError) else ButtonDefaults.outlinedButtonColors(),
        contentPadding = contentPadding,
    ) {
        // Danger changes only the content color, and only when colors is null, so a passed palette
        // overrides it.
        content()
    }
}
