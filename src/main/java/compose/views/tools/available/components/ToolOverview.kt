/*
 * Shows the overview pane for an available tool entry: its description as HTML or plain text, a
 * delimiter, and then the tool's links with an optional "What's new" link that opens a dedicated
 * screen. The caller's modifier is extended to fill the available space, and all content stacks
 * from the top-start corner in a single column.
 */
package compose.views.tools.available.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.demo.LocalI18n
import components.layout.ViewDelimiter
import compose.components.Link
import compose.components.ToolLinks
import compose.jewel.SimpleHtmlView
import navigation.LocalNavigator
import navigation.Screen

@Composable
fun ToolOverview(model: ApplicationManagerModelRemoteEntryModel, modifier: Modifier = Modifier) {

    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Prefer the HTML overview; fall back to the plain description when it is missing or empty
        val overview = model.feedItem.productOverview
        if (overview != null && overview.htmlDescription.isNotEmpty()) {
            SimpleHtmlView(overview.htmlDescription)
        } else {
            Text(model.feedItem.description)
        }

        // The delimiter is drawn whichever description branch ran, so the links are always set
        // apart from the text.
        ViewDelimiter()
        ToolLinks(model.feedItem) {
            // What is new in the current build, where it can be installed from.
            if (model.feedItem.whatsNew != null) {
                // The navigator is read during composition and captured, because the click handler
                // runs outside composition where the local cannot be read.
                val navigator = LocalNavigator.current
                // The label passes through tr for translation, and the click hands both the feed
                // item and its application type to the WhatsNewInAvailableTool screen.
                Link(LocalI18n.current.tr("What's new"), onClick = {
                    navigator.navigate(Screen.WhatsNewInAvailableTool(model.feedItem, model.feedItem.applicationType))
                })
            }
        }
    }
}
