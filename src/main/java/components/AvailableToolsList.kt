/*
 * Renders one AvailableTool composable for each entry of availableTools, in list order, every time
 * the instance is invoked.
 */
package components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel

class AvailableToolsList(
    private val availableTools: List<ApplicationManagerModelRemoteEntryModel>,
) {
    @Composable
    operator fun invoke(
        scope: ColumnScope,
    ) {
        availableTools.forEach { tool ->
            AvailableTool(tool)
        }
    }
}
