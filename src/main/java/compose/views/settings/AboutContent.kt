/*
 * Lays out the About tab: the app card, a delimiter, and a links list filled by
 * SettingsLinksContent. The analytics data for opening the website names the tool by slot 4 of a
 * string table. The companion builds that table once, on first use of the class, with
 * decodeStringTable.
 */
package compose.views.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.NonRestartableComposable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.ToolLinksList
import compose.views.settings.components.AppCard
import components.layout.ViewDelimiter
import org.xnap.commons.i18n.I18n

class AboutContent(
    private val updates: UpdateInfo,
    private val i18n: I18n,
    private val statisticsManager: StatisticsManager,
) {

    /**
     * Non-restartable: this body does not recompose on its own and runs again only when its caller
     * recomposes.
     */
    @Composable
    @NonRestartableComposable
    operator fun invoke() {
        val openWebsiteEvent = Counters.UI.ToolsOpenWebsite
        // Combines the action, generator and tool parts into one event payload. The payload and
        // the counter are passed on to SettingsLinksContent.
        val openWebsiteData = EventAction.Open + EventGenerator.Mouse + EventData.Tool(strings[4])

        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            AppCard(updates)
            ViewDelimiter()

            ToolLinksList {
                // A new SettingsLinksContent is built on every composition and invoked immediately
                // through ().
                SettingsLinksContent(
                    i18n = i18n,
                    statisticsManager = statisticsManager,
                    openWebsiteEvent = openWebsiteEvent,
                    openWebsiteData = openWebsiteData,
                )()
            }
        }
    }

    private companion object {
        /**
         * invoke reads slot 4, so the table must produce at least five entries.
         */
        val strings: Array<String> = decodeStringTable(
            6,
            0x56,
            intArrayOf(81, 1, 23, 43, 64, 121, 86),
            EncodedSegment("", 27, 81),
            EncodedSegment("", 7, 126),
        )
    }
}
