/*
 * Keyboard handler that requests the position opposite the one captured at construction, so it
 * needs rebuilding after the selection changes.
 */
package compose.components

import com.jetbrains.toolbox.analytics.EventGenerator

internal class TabSwitchToggleOnKeyboard(
    private val onSwitch: (POSITIONS, EventGenerator) -> Unit, private val selected: POSITIONS
) : () -> Unit {
    override fun invoke() {
        onSwitch(
            if (selected == POSITIONS.LEFT) {
                POSITIONS.RIGHT
            } else POSITIONS.LEFT,
            EventGenerator.Keyboard
        )
    }
}
