/*
 * Back shortcut: on the main screen it acts as if the window lost focus; on any other screen it
 * steps the navigator back, recording a hotkey as the trigger.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.analytics.EventGenerator

import compose.navigation.Navigator

import java.awt.event.WindowEvent

import navigation.Screen

class ApplicationShortcutsBackAction(
    private val navigator: Navigator,
    private val toolboxWindow: ToolboxWindow,
    private val window: ToolboxWindow.ComposeApplicationWindow
) : () -> Unit {

    override fun invoke() {
        if (navigator.current.value == Screen.Main) {
            // With no focus listener set, the shortcut does nothing on the main screen.
            val focusListener = toolboxWindow.focusListener ?: return
            focusListener.windowLostFocus(WindowEvent(window.appWindow.window, WindowEvent.WINDOW_DEACTIVATED))
            return
        }
        navigator.back(EventGenerator.Hotkey)
    }
}
