/*
 * Shows what's new in one version of an available tool, with that tool's install footer. The tool
 * is looked up by applicationId among the manager's remote entries on every state change.
 */
package compose.views.tools.available

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.demo.LocalApplicationManager
import compose.components.WhatsNew
import compose.views.tools.available.components.ToolInstallFooter
import components.layout.View
import navigation.LocalNavigator

/** What's new in [toolVersion] of an available tool, with its install button. */
@Composable
fun WhatsNew(toolVersion: ApplicationManagerModelRemoteFeedItem, applicationId: String) {
    val navigator = LocalNavigator.current
    val state by LocalApplicationManager.current.state.collectAsState()
    val tool = state.remote.firstOrNull { it.feedItem.applicationType == applicationId }
    // If no remote entry matches, the page navigates back once and renders nothing.
    if (tool == null) {
        LaunchedEffect(Unit) { navigator.back() }
        return
    }
    View(footerContent = { ToolInstallFooter(tool, toolVersion) }) {
        // whatsNew must be non-null here; a null value throws.
        WhatsNew(toolVersion.whatsNew!!)
    }
}
