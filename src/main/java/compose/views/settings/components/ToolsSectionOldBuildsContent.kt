/*
 * Shows a translated link whose click starts removeOldBuilds in a GlobalScope coroutine, so the
 * click handler returns without waiting for the removal to finish.
 */
package compose.views.settings.components

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.ApplicationManager
import jewel.LinkButton
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.xnap.commons.i18n.I18n

/** The link that deletes the builds kept for rollback. */
@Composable
internal fun ToolsSectionOldBuildsContent(i18n: I18n, applicationManager: ApplicationManager) {
    LinkButton(i18n.tr("Remove old builds"), { GlobalScope.launch { applicationManager.removeOldBuilds() } })
}
