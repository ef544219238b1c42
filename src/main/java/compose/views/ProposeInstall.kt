/*
 * Lets the user install or dismiss a build offered by the feed. The screen finds the remote tool
 * with the same application type in the application manager's state and shows its overview.
 * Install starts installing on a global coroutine and closes the screen; Dismiss only closes it.
 */
package compose.views

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.demo.LocalApplicationManager
import components.layout.View
import compose.views.tools.available.components.ToolOverview
import jewel.Button
import jewel.unit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import navigation.LocalNavigator

/** A build the feed proposes to install: install it or dismiss it. */
@Composable
fun ProposeInstall(feedItem: RemoteFeedItem) {
    val applicationManager = LocalApplicationManager.current
    val navigator = LocalNavigator.current
    // Collected as Compose state, so the overview appears or updates once a remote tool with a
    // matching application type is present. With no match, only the name line is shown.
    val tool = applicationManager.state.collectAsState().value.remote.firstOrNull { it.feedItem.applicationType == feedItem.applicationType }
    View(footerContent = {
        Button("Install", {
            // Not awaited: the screen goes back immediately while the installation continues
            // outside this composition.
            GlobalScope.launch { applicationManager.installApplication(feedItem.applicationType, feedItem.build) }
            navigator.back()
        }, primary = true)
        Spacer(Modifier.width(1.unit))
        Button("Dismiss", { navigator.back() })
    }) {
        Text(feedItem.presentableFullNameAndVersionAndBuild, style = MaterialTheme.typography.h6)
        tool?.let { ToolOverview(it) }
    }
}
