/*
 * Click handler that reports a switch to the left position as a mouse event.
 */
package compose.components

import com.jetbrains.toolbox.analytics.EventGenerator

internal class TabSwitchSelectLeftMouse(private val onSwitch: (POSITIONS, EventGenerator) -> Unit) :
    () -> Unit {
    override fun invoke() {
        onSwitch(POSITIONS.LEFT, EventGenerator.Mouse)
    }
}
