/*
 * Shows the tool's display path as plain text in a row, reading tool.displayPath on each
 * composition.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel

class DisplayPathRowContent(private val tool: ApplicationManagerModelLocalEntryModel) {

	@Composable
	operator fun invoke(scope: RowScope) {
		Text(tool.displayPath)
	}
}
