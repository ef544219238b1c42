/*
 * Renders the themed appearance content with the content color set to the current value of the
 * secondary text color. Text below it that reads LocalContentColor picks up that color.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import org.xnap.commons.i18n.I18n
import unnamed.SECONDARY_TEXT_COLOR

@Composable
internal fun RowScope.AppearanceBehaviorRowContent(i18n: I18n) {
    CompositionLocalProvider(
        LocalContentColor provides SECONDARY_TEXT_COLOR.current(),
    ) {
        AppearanceBehaviorThemedContent(i18n)
    }
}
