/*
 * Opens the install-proposal screen for a given remote feed item.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.datamodel.RemoteFeedItem

import navigation.NavigatorImpl
import navigation.Screen

class ProposeInstallNavigation(
    private val navigator: NavigatorImpl
) {

    fun navigate(item: RemoteFeedItem) {
        navigator.navigate(Screen.ProposeInstall(item))
    }
}
