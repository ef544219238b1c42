/*
 * Renders a what's-new HTML string through the shared simple HTML view.
 */
package compose.components

import androidx.compose.runtime.Composable
import compose.jewel.SimpleHtmlView

/** One what's-new document, given as HTML. */
@Composable
fun WhatsNew(whatsNew: String) {
    SimpleHtmlView(whatsNew)
}
