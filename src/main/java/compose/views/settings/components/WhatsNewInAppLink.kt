/*
 * Renders a translated What's new link that records an analytics event and then opens the
 * what's-new screen for the app version that updates offers.
 */
package compose.views.settings.components

import androidx.compose.runtime.Composable

import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager

import compose.components.Link

import navigation.LocalNavigator
import navigation.Screen

/** Opens what's new in the app version that [updates] offers. */
@Composable
fun WhatsNewInAppLink(updates: UpdateInfo) {
    val navigator = LocalNavigator.current
    val statisticsManager = LocalStatisticsManager.current
    // The event is sent before navigating, tagged as a mouse-opened view of updates.version.
    Link(
        LocalI18n.current.tr("What's new"),
        onClick = {
            statisticsManager.whatsNew(EventAction.Open, EventGenerator.Mouse, updates.version)
            navigator.navigate(Screen.WhatsNewInApp(updates))
        },
    )
}
