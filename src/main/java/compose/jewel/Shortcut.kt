/*
 * Registers the hotkey and each of its aliases as shortcuts that run the caller's action, and
 * returns the modifier wrapped in a tooltip that shows the optional text and the hotkey's label.
 * Shortcut handlers read the action through remembered state rather than capturing it directly.
 */
package compose.jewel

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import compose.components.decorations.SecondaryText
import compose.navigation.Hotkey
import jewel.unit
import unnamed.DisposableShortcutSubscription

/** Registers [hotkey] and its aliases for [action] and shows the hotkey in a tooltip. */
@Composable
public fun Modifier.shortcut(
    hotkey: Hotkey,
    tooltip: String? = null,
    action: () -> Unit,
): Modifier {
    // Handlers read this state when a key is pressed, so they run the action from the latest
    // recomposition even if the subscription block is not re-run.
    val currentAction by rememberUpdatedState(action)
    DisposableShortcutSubscription(hotkey) {
        addShortcut(hotkey, true) { currentAction() }
        // Every alias gets the same handler as the primary hotkey.
        hotkey.aliases.forEach {
            addShortcut(it, true) { currentAction() }
        }
    }

    return this.tooltip(
        tooltip = {
            RichTooltip {
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    // With a null tooltip only the hotkey label appears.
                    if (tooltip != null) {
                        // Both texts align by baseline so labels in different styles sit on one
                        // line, and the end padding separates them.
                        Text(tooltip, modifier = Modifier.alignByBaseline().padding(end = 1.unit))
                    }
                    SecondaryText(
                        hotkey.toString(),
                        modifier = Modifier.alignByBaseline()
                    )
                }
            }
        })
}
