/*
 * Shows a build's full name and, when the tool has one, its licence as HTML, with Accept and
 * Decline in the footer. Either button marks the screen answered, reports the choice to the
 * application manager on a global coroutine, and navigates back. If the screen is disposed without
 * an answer, the dispose handler reports a decline instead.
 */
package compose.views

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.ToolAndItem
import com.jetbrains.toolbox.demo.LocalApplicationManager
import components.layout.View
import compose.jewel.SimpleHtmlView
import jewel.Button
import jewel.unit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import navigation.LocalNavigator

/** The licence of a build being installed; the answer goes back to the install that asked. */
@Composable
fun LicenseAgreement(toolAndItem: ToolAndItem) {
    val applicationManager = LocalApplicationManager.current
    val navigator = LocalNavigator.current
    // Keyed on toolAndItem, so showing a different build starts again from unanswered.
    var answered by remember(toolAndItem) { mutableStateOf(false) }
    val answer = { accepted: Boolean ->
        answered = true
        GlobalScope.launch { applicationManager.licenseAgreementAnswered(toolAndItem, accepted) }
        navigator.back()
    }
    // Leaving by the back link declines; after an answer nothing more is sent, so a later ask for the same build keeps its own answer.
    DisposableEffect(toolAndItem) { onDispose { if (!answered) GlobalScope.launch { applicationManager.licenseAgreementAnswered(toolAndItem, false) } } }
    View(footerContent = {
        Button("Accept", { answer(true) }, primary = true)
        Spacer(Modifier.width(1.unit))
        Button("Decline", { answer(false) })
    }) {
        Text(toolAndItem.item.presentableFullNameAndVersionAndBuild, style = MaterialTheme.typography.h6)
        toolAndItem.tool.licenseText?.let { SimpleHtmlView(it) }
    }
}
