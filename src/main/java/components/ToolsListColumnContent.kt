/*
 * Emits each installed tool's content in list order, passing true only to the item whose index
 * equals the selected-index state, so reading that state ties recomposition to selection changes.
 */
package components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ToolsListColumnContent(
    private val installedTools: List<ToolItem>,
    private val selectedIndexState: MutableState<Int>,
) {

	@Composable
	operator fun invoke(scope: ColumnScope) { with(scope) {
        for ((index, item) in installedTools.withIndex()) {
            item.content(selectedIndexState.value == index)
        }
    }}

}
