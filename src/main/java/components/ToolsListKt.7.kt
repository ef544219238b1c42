package components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventType
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ToolOpenItem
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import compose.components.DEFAULT_TAB_HEIGHT
import jewel.unit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@Composable
fun ChildTool(item: ToolOpenItem, model: ApplicationManagerModelLocalEntryModel) {
    // Both locals are read here because the click lambda is not composable and cannot read
    // .current itself.
    val manager = LocalApplicationManager.current
    val statistics = LocalStatisticsManager.current

    Tool(
        item.feedItem.name, item.feedItem.iconUrl, null, null, false, false,
        3.unit, {
            statistics.event(Counters.UI.Tools, EventAction.Launch.plus(EventGenerator.Mouse).plus(EventType.ChildInstalled))
            // GlobalScope keeps the launch running after this composable leaves the composition,
            // so leaving the screen does not cancel it. The event above is recorded first, so a
            // click is counted even if the launch then fails.
            GlobalScope.launch { launchChildTool(manager, model, item) }
        }
    )
}

@Composable
private fun NoToolsMessage() {
    val localI18n = LocalI18n.current

    Column(
        modifier = Modifier.fillMaxSize().padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = DEFAULT_TAB_HEIGHT),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(localI18n.tr(stringTable[10]), style = MaterialTheme.typography.subtitle1)
    }
}
