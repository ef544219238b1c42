/*
 * Shows every version of a tool in a grid with vertical padding, and logs an install event for
 * each version installed from it.
 */
package compose.views.tools.installed

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventSource
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import components.layout.View
import compose.components.ToolVersionsGrid
import unnamed.APP_VERTICAL_PADDING

/** Every build of a tool, each one installable. */
@Composable
fun OtherVersions(model: ApplicationManagerModelRemoteEntryModel) {
    val statisticsManager = LocalStatisticsManager.current
    View(contentPaddings = PaddingValues(vertical = APP_VERTICAL_PADDING)) {
        // The event joins the install action, the chosen item's type and build, the generator the
        // grid passes in, and the versions source.
        ToolVersionsGrid(model) { item, generator ->
            statisticsManager.event(
                Counters.UI.AvailableTools,
                EventAction.Install + EventData.Tool(item.applicationType) + EventData.Build(item.build) + generator + EventSource.ToolVersions,
            )
        }
    }
}
