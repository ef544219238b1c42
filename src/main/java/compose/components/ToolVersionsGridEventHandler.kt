/*
 * A singleton version-grid event callback that receives a RemoteFeedItem and an EventGenerator and
 * does nothing with either.
 */
package compose.components

import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.datamodel.RemoteFeedItem

internal object ToolVersionsGridEventHandler : (RemoteFeedItem, EventGenerator) -> Unit {
    // Intentionally a no-op.
    override fun invoke(version: RemoteFeedItem, generator: EventGenerator) {
    }
}
