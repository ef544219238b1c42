/*
 * Click handler that reports a switch to the right position as a mouse event.
 */
package compose.components

import com.jetbrains.toolbox.analytics.EventGenerator

internal class TabSwitchSelectRightMouse(private val onSwitch: (POSITIONS, EventGenerator) -> Unit) :
    () -> Unit {
    override fun invoke() {
        onSwitch(POSITIONS.RIGHT, EventGenerator.Mouse)
    }
}
