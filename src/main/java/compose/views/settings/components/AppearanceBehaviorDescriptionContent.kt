/*
 * Places the statistics description inside a description entry, handing it the translator and the
 * shared full-text-shown state unchanged.
 */
package compose.views.settings.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import compose.components.form.DescriptionEntry
import org.xnap.commons.i18n.I18n

@Composable
internal fun AppearanceBehaviorDescriptionContent(
    i18n: I18n,
    fullTextShown: MutableState<Boolean>,
) {
    DescriptionEntry {
        StatisticsDescriptionContent(i18n, fullTextShown)
    }
}
