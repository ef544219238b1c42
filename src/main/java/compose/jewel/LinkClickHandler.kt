/*
 * Acts as a click callback that maps a pointer position to a character offset in the laid-out
 * text, then opens the URL held in a string annotation with the configured tag.
 */
package compose.jewel

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult

import com.jetbrains.toolbox.OSIntegrationManager

internal class LinkClickHandler(private val layoutResult: MutableState<TextLayoutResult?>, private val text: AnnotatedString, private val linkHandler: OSIntegrationManager, private val tag: String) : (Offset) ->Unit {
    override fun invoke(position: Offset) {
        // Clicks that arrive before any layout result is stored are ignored.
        val offset = layoutResult.value?.getOffsetForPosition(position) ?: return
        val annotation = text.getStringAnnotations(offset, offset).firstOrNull { it.tag == tag }
        if (annotation != null)
            linkHandler.openUrl(annotation.item)
    }
}
