/*
 * On macOS outside window mode, hides the window's title bar; on other systems it does nothing.
 */
package com.jetbrains.toolbox.platform

import androidx.compose.desktop.AppWindow
import com.jetbrains.toolbox.OS
import com.jetbrains.toolbox.interop.NativeInteropMacOs

fun setupWindowPlatformSpecific(window: AppWindow, windowMode: Boolean) {
    if (OS.isMac() && !windowMode) NativeInteropMacOs.removeTitlebar(window.window.windowHandle)
}
