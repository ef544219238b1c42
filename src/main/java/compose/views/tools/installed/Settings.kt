/*
 * Shows an installed tool's settings in a view whose footer holds the update controls.
 */
package compose.views.tools.installed

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import components.layout.View
import compose.views.tools.installed.components.ToolSettings
import compose.views.tools.installed.components.ToolUpdateFooter

/** The settings of an installed tool, with its update footer while an update is pending or running. */
@Composable
fun Settings(model: ApplicationManagerModelLocalEntryModel) {
    // The footer shows only while a default update is offered or an action is in progress.
    View(
        footerVisible = model.defaultUpdate != null || model.progress != null,
        footerContent = { ToolUpdateFooter(model) },
    ) {
        ToolSettings(model)
    }
}
