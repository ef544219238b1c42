/*
 * Shows a "What's new" link for an installed tool, but only when the tool has a default update
 * with a feed item. A click records an open event for that update and source. It then navigates to
 * the what's-new screen, passing the update along with the tool's application type and channel.
 */
package compose.components

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable

import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventSource
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager

import navigation.LocalNavigator
import navigation.Screen

/** Opens what's new in the update of the installed tool [model]. */
@Composable
fun WhatsNewInToolLink(model: ApplicationManagerModelLocalEntryModel, source: EventSource, isCompact: Boolean = false) {
    val navigator = LocalNavigator.current
    val statisticsManager = LocalStatisticsManager.current
    // The early return emits nothing, so a tool without a default update shows no link at all.
    val update = model.defaultUpdate?.feedItem ?: return
    Link(
        LocalI18n.current.tr("What's new"),
        onClick = {
            statisticsManager.whatsNew(EventAction.Open, EventGenerator.Mouse, update, source)
            navigator.navigate(Screen.WhatsNewInInstalledTool(update, ApplicationIdAndChannel(model.feedItem.applicationType, model.channelId)))
        },
        textStyle = if (isCompact) MaterialTheme.typography.body2 else MaterialTheme.typography.body1,
    )
}
