package compose.views.tools.installed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.demo.localApplicationManager
import com.jetbrains.toolbox.demo.localStatisticsManager
import compose.components.WhatsNew
import compose.views.tools.installed.components.ToolUpdateFooter
import components.layout.View
import navigation.localNavigator

@Composable
fun WhatsNew(item: ApplicationManagerModelRemoteFeedItem, channel: ApplicationIdAndChannel) {
    val navigator = localNavigator.current
    val manager = localStatisticsManager.current
    val state by localApplicationManager.current.state.collectAsState()
    // Installed tools are searched first, then manually added ones.
    val tool = state.local.find { it.feedItem.applicationType == channel.applicationId && it.channelId == channel.channelId }
        ?: state.manual.first { it.feedItem.applicationType == channel.applicationId && it.channelId == channel.channelId }
    View(
        showBackButton = tool.defaultUpdate != null,
        footer = {
            ToolUpdateFooter(tool,
                item.build != tool.defaultUpdate?.feedItem?.build,
                {
                    manager.whatsNewUpdateClicked(item)
                    navigator.pop()
                },
                { manager.whatsNewSkipClicked(item) })
        }
    ) {
        WhatsNew(item.whatsNew!!)
    }
}
