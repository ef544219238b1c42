package compose.navigation

import androidx.compose.runtime.MutableState

import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.analytics.EventGenerator

import navigation.Screen

/**
 * Screen navigation contract: current is observable state holding the shown screen, while
 * navigate, back and changeTab move between screens and tabs, with events defaulting to mouse.
 */
interface Navigator {
    val current: MutableState<Screen>
    val previousScreen: Screen?
    val mainPageTab: Tab
    fun navigate(screen: Screen, eventGenerator: EventGenerator = EventGenerator.Mouse)
    fun changeTab(tab: Tab? = null)
    fun back(eventGenerator: EventGenerator = EventGenerator.Mouse)
}
