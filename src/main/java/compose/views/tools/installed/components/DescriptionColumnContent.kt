/*
 * Lays out a description entry whose content is the link row for this tool, passing along the same
 * i18n, OS integration and tool objects.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import compose.components.form.DescriptionEntry
import org.xnap.commons.i18n.I18n

class DescriptionColumnContent(private val i18n: I18n,
                               private val osIntegration: OSIntegrationManager,
                               private val tool: ApplicationManagerModelLocalEntryModel) {

	@Composable
	operator fun invoke(scope: ColumnScope) {
		DescriptionEntry {
			// The DescriptionEntry lambda's receiver is handed to the row content as its RowScope.
			DescriptionLinkRowContent(i18n, osIntegration, tool)(this)
		}
	}
}
