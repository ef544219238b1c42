/*
 * A clickable header row with a title and a chevron, above content that is composed only while the
 * section is expanded. The column animates its size with the shared tween as the content appears
 * or disappears. The expanded flag comes from the caller when given; otherwise it comes from
 * remembered internal state.
 */
package compose.components.form

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.semantics.Role
import com.jetbrains.toolbox.analytics.EventGenerator
import compose.components.decorations.defaultTween
import compose.jewel.Cursor
import compose.jewel.cursor
import jewel.icons.Icon
import jewel.icons.icon.Expand
import jewel.unit

/**
 * A titled section whose [content] is shown only while expanded. With [expanded] given the caller keeps the state and
 * [onClick] toggles it; otherwise the section keeps it. [onExpand] is told when the section opens.
 */
@Composable
fun CollapsibleSection(
    title: String,
    modifier: Modifier = Modifier,
    expanded: Boolean? = null,
    onClick: (() -> Unit)? = null,
    onExpand: ((EventGenerator) -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    val expandedState = remember { mutableStateOf(false) }
    // Example: with expanded = true the section stays open whatever the internal state is. A click
    // then flips only the internal state, so the section stays open until the caller changes
    // expanded, for instance in onClick.
    val isExpanded = expanded ?: expandedState.value
    Column(modifier.animateContentSize(defaultTween())) {
        Row(
            Modifier
                .fillMaxWidth()
                .clickable(role = Role.Button) {
                    // Compared against the value from before the toggle, so onExpand fires only on
                    // a click that goes from closed to open, always with Mouse as the generator.
                    if (!isExpanded) onExpand?.invoke(EventGenerator.Mouse)
                    // Written even when the caller controls the state; it has no effect until
                    // expanded goes back to null.
                    expandedState.value = !isExpanded
                    onClick?.invoke()
                }
                .cursor(Cursor.Hand)
                .padding(DefaultFieldPaddings),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(title, Modifier.weight(1f), style = MaterialTheme.typography.subtitle1)
            // The chevron is turned 90 degrees while open and 0 degrees while closed.
            Icon(Icon.Expand, null, Modifier.size(2.unit).rotate(if (isExpanded) 90f else 0f))
        }
        // Collapsing removes the content from composition, so any state remembered inside it is
        // lost.
        if (isExpanded) {
            Column(content = content)
        }
    }
}
