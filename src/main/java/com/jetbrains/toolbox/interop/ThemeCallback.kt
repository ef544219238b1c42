/*
 * Declares the single-method callback that native code invokes with the system's dark-mode state.
 */
package com.jetbrains.toolbox.interop

import com.sun.jna.Callback

/** Receives the system's dark mode; a [Callback] so native code can call it (keep it in `NativeCallbackHolder`). */
fun interface ThemeCallback : Callback {
    fun invoke(systemIsDark: Boolean)
}
