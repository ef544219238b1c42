/*
 * Makes Link into a text button that has no URL. The danger flag switches the text colour to the
 * theme's onError and drops the hover colour, so a danger button keeps one colour while hovered.
 */
package jewel

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import unnamed.LINK_HOVER_COLOR

/** A [Link] that only calls [onClick]; [danger] gives it the danger colour. */
@Composable
fun LinkButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    danger: Boolean = false,
    textStyle: TextStyle = MaterialTheme.typography.body1,
) {
    Link(
        text,
        modifier,
        onClick = onClick,
        enabled = enabled,
        style = textStyle,
        color = if (danger) MaterialTheme.colors.onError else MaterialTheme.colors.secondary,
        hoverColor = if (danger) null else LINK_HOVER_COLOR.current(),
    )
}
