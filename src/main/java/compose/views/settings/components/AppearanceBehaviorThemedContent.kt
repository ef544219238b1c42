/*
 * Shows the appearance HTML content under a theme whose body1 style is replaced by body2, so text
 * that defaults to body1 renders as body2.
 */
package compose.views.settings.components

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import org.xnap.commons.i18n.I18n

@Composable
internal fun AppearanceBehaviorThemedContent(i18n: I18n) {
    MaterialTheme(
        typography =
            MaterialTheme.typography.copy(
                body1 = MaterialTheme.typography.body2,
            ),
    ) {
        AppearanceBehaviorHtmlContent(i18n)
    }
}
