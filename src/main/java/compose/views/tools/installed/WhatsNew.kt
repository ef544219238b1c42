package compose.views.tools.installed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import compose.components.WhatsNew
import compose.views.tools.installed.components.ToolUpdateFooter
import components.layout.View
import navigation.LocalNavigator

/**
 * Shows the what's-new content of a feed item for one tool channel, with an update footer when
 * that tool has a pending default update.
 */
@Composable
fun WhatsNew(item: ApplicationManagerModelRemoteFeedItem, channel: ApplicationIdAndChannel) {
    val navigator = LocalNavigator.current
    val statisticsManager = LocalStatisticsManager.current
    // Collected as state, so the tool lookup below reruns whenever the application manager's state
    // changes.
    val state by LocalApplicationManager.current.state.collectAsState()
    // Installed tools are searched first, then manually added ones.
    val tool = state.local.find { it.feedItem.applicationType == channel.applicationId && it.channelId == channel.channelId }
        ?: state.manual.firstOrNull { it.feedItem.applicationType == channel.applicationId && it.channelId == channel.channelId }
    if (tool == null) {
        // When neither list holds a matching tool, nothing is drawn and the screen navigates back;
        // the Unit key starts this effect once instead of on every recomposition.
        LaunchedEffect(Unit) { navigator.back() }
        return
    }
    // The second footer argument is true when this item's build differs from the build of the
    // tool's default update.
    View(
        footerVisible = tool.defaultUpdate != null,
        footerContent = {
            ToolUpdateFooter(tool,
                item.build != tool.defaultUpdate?.feedItem?.build,
                onUpdating = {
                    statisticsManager.whatsNewUpdateClicked(item)
                    navigator.back()
                },
                onSkipping = { statisticsManager.whatsNewSkipClicked(item) })
        }
    ) {
        // The !! throws here for an item without whatsNew content.
        WhatsNew(item.whatsNew!!)
    }
}
