/*
 * Renders the settings view's links: one homepage link and three tool links, all built from
 * entries of a shared string table. Only the tool-link middle arguments pass through i18n
 * translation. Every click handler sends the same statistics event with the constructor's event
 * and data, so clicks on different links are not told apart.
 */
package compose.views.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.NonRestartableComposable
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelAdditionalLink
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.HomepageLink
import compose.components.ToolLink
import org.xnap.commons.i18n.I18n
import unnamed.REPORT_ISSUE_URL

/**
 * Emits the homepage link followed by the tool links; each click is reported
 * through [statisticsManager] with [openWebsiteEvent] and [openWebsiteData].
 */
class SettingsLinksContent(
    private val i18n: I18n,
    private val statisticsManager: StatisticsManager,
    private val openWebsiteEvent: Counters.UI,
    private val openWebsiteData: EventData,
) {

    /**
     * Non-restartable, so this body is not recomposed by itself and runs again only when its
     * caller recomposes.
     */
    @Composable
    @NonRestartableComposable
    operator fun invoke() {
        HomepageLink(
            strings[6],
            strings[9],
            { statisticsManager.event(openWebsiteEvent, openWebsiteData) }
        )
        // Only the middle argument is translated; the first and last are used as decoded.
        ToolLink(
            ApplicationManagerModelAdditionalLink(
                strings[3],
                i18n.tr(strings[4]),
                strings[10]
            ),
            onClick = { statisticsManager.event(openWebsiteEvent, openWebsiteData) }
        )
        ToolLink(
            ApplicationManagerModelAdditionalLink(
                strings[1],
                i18n.tr(strings[5]),
                strings[8]
            ),
            onClick = { statisticsManager.event(openWebsiteEvent, openWebsiteData) }
        )
        // The last argument is the shared REPORT_ISSUE_URL constant, not a table entry.
        ToolLink(
            ApplicationManagerModelAdditionalLink(
                strings[7],
                i18n.tr(strings[2]),
                REPORT_ISSUE_URL
            ),
            onClick = { statisticsManager.event(openWebsiteEvent, openWebsiteData) }
        )
    }

    private companion object {
        /**
         * Decoded once when the companion object initialises, so every composition indexes the
         * same thirteen-entry array.
         */
        val strings: Array<String> = decodeStringTable(
            13,
            0x55,
            intArrayOf(54, 3, 6, 54, 54, 73, 85),
            EncodedSegment("", 14, 124),
            EncodedSegment("", 26, 109),
        )
    }
}
