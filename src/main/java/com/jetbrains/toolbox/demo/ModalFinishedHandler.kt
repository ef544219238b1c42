/*
 * Steps the navigator back once; the Unit payload carries nothing and is ignored.
 */
package com.jetbrains.toolbox.demo

import navigation.NavigatorImpl

suspend fun modalFinishedHandler(navigator: NavigatorImpl, it: Unit) {
    navigator.back()
}
