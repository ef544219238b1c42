/*
 * Emits one ManuallyInstalledTool composable for each captured tool entry, in list order, as a
 * column's content; an empty list emits nothing.
 */
package components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel

internal class ManuallyInstalledToolsLambda(
    private val manuallyInstalledTools: List<ApplicationManagerModelLocalEntryModel>,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        for (tool in manuallyInstalledTools) {
            ManuallyInstalledTool(tool)
        }
    }
}
