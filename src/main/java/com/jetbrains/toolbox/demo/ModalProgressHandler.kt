/*
 * Pushes a ModalAction screen that carries the progress description text onto the navigator.
 */
package com.jetbrains.toolbox.demo

import navigation.NavigatorImpl
import navigation.Screen

suspend fun modalProgressHandler(navigator: NavigatorImpl, description: String) {
    navigator.navigate(Screen.ModalAction(description))
}
