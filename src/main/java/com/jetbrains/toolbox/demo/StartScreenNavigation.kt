/*
 * Navigates to the configured start screen when start is called.
 */
package com.jetbrains.toolbox.demo

import navigation.NavigatorImpl
import navigation.Screen

class StartScreenNavigation(
    private val startScreen: Screen,
    private val navigator: NavigatorImpl
) {

    fun start() {
        // Skipped for Screen.Main or when already current, so repeat calls do not navigate again.
        if (startScreen != Screen.Main && navigator.current.value != startScreen) {
            navigator.navigate(startScreen)
        }
    }
}
