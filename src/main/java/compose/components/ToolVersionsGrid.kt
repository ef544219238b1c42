/*
 * Lists every build of a remote tool entry as a row and lets the user install the builds that are
 * not yet present. ToolVersionsGrid walks model.versions in feed order and checks whether each
 * build string is in model.installedBuilds. GridItem draws the version and the build, and adds a
 * download button only when the build is not installed. A click first reports the event through
 * onInstall and then starts the install in a coroutine on GlobalScope, so the install is not tied
 * to the row's composition.
 */
package compose.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.demo.LocalApplicationManager
import compose.components.decorations.SecondaryText
import jewel.IconButton
import jewel.icons.Icon
import jewel.icons.icon.Download
import jewel.unit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import unnamed.APP_HORIZONTAL_PADDING

/** The builds of a tool, one row each; a build that is not installed yet can be installed from its row. */
@Composable
fun ToolVersionsGrid(
    model: ApplicationManagerModelRemoteEntryModel,
    onInstall: (RemoteFeedItem, EventGenerator) -> Unit = ToolVersionsGridEventHandler,
) {
    Column(Modifier.padding(horizontal = APP_HORIZONTAL_PADDING)) {
        // Installed status is matched by the build string alone, so any two feed items with the
        // same build string show the same installed state.
        model.versions.forEach { version ->
            GridItem(version, version.build in model.installedBuilds) { onInstall(version, it) }
        }
    }
}

@Composable
private fun GridItem(version: RemoteFeedItem, installed: Boolean, onInstall: (EventGenerator) -> Unit = GridItemEventHandler) {
    // Read here, during composition, because the click lambda runs outside composition, where
    // CompositionLocals cannot be read.
    val applicationManager = LocalApplicationManager.current
    Row(Modifier.fillMaxWidth().heightIn(min = 4.unit), verticalAlignment = Alignment.CenterVertically) {
        Text(version.version, Modifier.padding(end = 1.unit))
        // weight(1f) gives the build text the leftover width, which pushes the button to the end
        // of the row.
        SecondaryText(version.build, Modifier.weight(1f))
        if (!installed) {
            // The event is reported through onInstall before the install coroutine is launched.
            IconButton(Icon.Download, contentDescription = version.presentableFullNameAndVersionAndBuild, onClick = {
                onInstall(EventGenerator.Mouse)
                GlobalScope.launch(block = gridItemInstall(applicationManager, version.applicationType, version.build))
            })
        }
    }
}
