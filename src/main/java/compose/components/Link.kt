package compose.components

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp

/** The link of the app: [jewel.Link] with an optional leading [icon]; opens [url] and calls [onClick] when clicked. */
@Composable
fun Link(
    text: String,
    modifier: Modifier = Modifier,
    url: String? = null,
    onClick: (() -> Unit)? = null,
    enabled: Boolean = true,
    icon: ImageVector? = null,
    iconSize: Dp? = null,
    iconModifier: Modifier = Modifier,
    external: Boolean = false,
    textStyle: TextStyle = MaterialTheme.typography.body1,
) = jewel.Link(text, modifier, url, onClick, enabled, icon, iconSize, iconModifier, external, textStyle)
