/*
 * Emits one OnlineTool composable for each captured entry, in list order, as a column's content;
 * an empty list emits nothing.
 */
package components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel

internal class OnlineToolsLambda(
    private val onlineTools: List<ApplicationManagerModelLocalEntryModel>,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        for (tool in onlineTools) {
            OnlineTool(tool)
        }
    }
}
