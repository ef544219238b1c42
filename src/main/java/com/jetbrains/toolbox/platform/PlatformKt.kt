@file:JvmName("PlatformKt")

package com.jetbrains.toolbox.platform

import androidx.compose.desktop.AppWindow
import com.jetbrains.toolbox.interop.NativeInteropMacOs

fun setupWindowPlatformSpecific(window: AppWindow, windowMode: Boolean) {
    NativeInteropMacOs.removeTitlebar(window.window.windowHandle)
}
