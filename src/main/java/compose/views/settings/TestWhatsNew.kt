/*
 * Collects UpdateManager.status as Compose state, so the preview follows changes. Because of the
 * ?: fallback, it renders at most one WhatsNew block, and nothing when both sources are null.
 */
package compose.views.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.jetbrains.toolbox.demo.LocalUpdateManager
import components.layout.View
import compose.components.WhatsNew

/** Internal preview of the app's what's new: the newest version's, else the running one's. */
@Composable
fun TestWhatsNew() {
    val updateInfo by LocalUpdateManager.current.status.collectAsState()
    View(bottomContent = {
        (updateInfo.whats_new ?: updateInfo.currentFeedItem?.whatsNew)?.let { WhatsNew(it) }
    })
}
