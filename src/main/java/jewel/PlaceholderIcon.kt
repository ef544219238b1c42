/*
 * Keeps a global set of placeholder icon names, so any ImageVector can later be checked for
 * whether it was built as a placeholder. buildPlaceholder registers a name, and placeholderWord
 * looks it up, giving the icon's name or null. IconWithWord and IconButton take that word as their
 * default and draw it small beside the icon.
 */
package jewel

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.clearAndSetSemantics
import java.util.concurrent.ConcurrentHashMap

// The names of the placeholder icons: art the first commit lacked, drawn as one solid shape each
private val placeholderNames: MutableSet<String> = ConcurrentHashMap.newKeySet()

/** Builds a placeholder icon; its name is the word that a button showing only this icon carries. */
fun ImageVector.Builder.buildPlaceholder(): ImageVector = build().also { placeholderNames += it.name }

/** The word of a placeholder icon (its name); null for real art. */
val ImageVector.placeholderWord: String?
    get() = name.takeIf { it in placeholderNames }

/** [icon] in [tint], with [word] small beside it in the same tint. */
@Composable
fun IconWithWord(
    icon: ImageVector,
    contentDescription: String?,
    modifier: Modifier,
    tint: Color = LocalContentColor.current.copy(alpha = LocalContentAlpha.current),
    word: String? = icon.placeholderWord,
) {
    // The modifier sizes only the icon, not the row, so a word adds to the total width. The word
    // takes the icon's tint, the overline style and a quarter-unit end padding.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, contentDescription, modifier, tint)
        // The word names the art, it is no label: it stays out of the semantics
        if (word != null) Text(word, Modifier.padding(end = 0.25.unit).clearAndSetSemantics {}, tint, style = MaterialTheme.typography.overline)
    }
}
