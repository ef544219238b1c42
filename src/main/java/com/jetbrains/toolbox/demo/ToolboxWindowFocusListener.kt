package com.jetbrains.toolbox.demo

import java.awt.event.WindowEvent
import java.awt.event.WindowFocusListener

/**
 * Reports the window as shown when it gains focus in window mode, and as hidden when it loses focus otherwise.
 */
class ToolboxWindowFocusListener(
    private val windowMode: Boolean,
    private val onWindowShown: () -> Unit,
    private val onWindowHidden: () -> Unit
) : WindowFocusListener {

    override fun windowGainedFocus(e: WindowEvent) {
        if (windowMode) {
            onWindowShown()
        }
    }

    override fun windowLostFocus(e: WindowEvent) {
        if (!windowMode) {
            onWindowHidden()
        }
    }
}
