/*
 * Exposes a dark-theme flag plus a native callback through which changes in system appearance
 * arrive.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.interop.ThemeCallback

/** Decides between the light and the dark theme. */
interface ThemeManager {
    val isDarkTheme: Boolean

    /** Called with the system's dark mode whenever it changes. */
    val nativeThemeCallback: ThemeCallback
}
