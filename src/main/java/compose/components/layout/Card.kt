/*
 * Lays out a titled card with an optional fixed-size icon on the left, a semi-bold title with an
 * optional trailing action, a description beneath the title, and an optional links row under
 * everything. The string overload wraps the text in SecondaryText and hands off to the composable
 * overload, which does all the layout.
 */
package compose.components.layout

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import compose.components.decorations.SecondaryText
import jewel.unit

@Composable
fun Card(
  name: String,
  description: String,
  modifier: Modifier = Modifier,
  icon: @Composable (() -> Unit)? = null,
  action: @Composable (() -> Unit)? = null,
  links: @Composable (() -> Unit)? = null,
) {
  Card(name, { SecondaryText(description) }, modifier, icon, action, links)
}

@Composable
fun Card(
  name: String,
  description: @Composable () -> Unit,
  modifier: Modifier = Modifier,
  icon: @Composable (() -> Unit)? = null,
  action: @Composable (() -> Unit)? = null,
  links: @Composable (() -> Unit)? = null,
) {
  Column(modifier) {
    Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) {
      if (icon != null) {
        Row(Modifier.padding(end = ICON_END_INDENT).size(CARD_ICON_SIZE)) { icon() }
      }
      Column {
        Row {
          // The weight gives the title all width the action does not need, so the action sits at
          // the right edge, and the minimum height keeps the row from collapsing around short
          // titles.
          Row(Modifier.weight(1f).heightIn(min = 3.unit)) {
            Text(
              name,
              style = MaterialTheme.typography.subtitle1.copy(fontWeight = FontWeight.SemiBold),
              modifier = Modifier.padding(top = 3.dp)
            )
          }
          if (action != null) {
            Row(Modifier.padding(start = ACTION_START_INDENT)) { action() }
          }
        }
        Row(Modifier.padding(top = 0.5.unit)) { description() }
      }
    }
    if (links != null) {
      // Aligns links with the text column: with an icon the offset is 6.unit + 2.unit = 8.unit,
      // the icon's size plus its end padding, and without one it is zero.
      val linkStartPadding = if (icon == null) 0.unit else CARD_ICON_SIZE + ICON_END_INDENT
      Row(Modifier.padding(start = linkStartPadding, top = 0.75.unit)) { links() }
    }
  }
}

val CARD_ICON_SIZE: Dp = 6.unit
private val ICON_END_INDENT: Dp = 2.unit
private val ACTION_START_INDENT: Dp = 1.unit
