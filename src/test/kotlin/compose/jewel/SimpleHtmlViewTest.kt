/*
 * Renders a small HTML fragment with SimpleHtmlView and checks that markup is dropped while its
 * text survives. The heading remains a node of its own. The list item with bold and link children
 * yields one node with the joined text. OS integration and window are null-returning proxies, and
 * the resource loader has no-op sessions and returns an empty array for every load.
 */
package compose.jewel

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.runComposeUiTest
import com.jetbrains.toolbox.ExternalResourceLoader
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.demo.LocalApplicationWindow
import com.jetbrains.toolbox.demo.LocalExternalResourceLoader
import com.jetbrains.toolbox.demo.LocalOsIntegration
import compose.ApplicationWindow
import java.lang.reflect.Proxy
import kotlin.test.Test

@OptIn(ExperimentalTestApi::class)
class SimpleHtmlViewTest {
    private val os = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(OSIntegrationManager::class.java)) { _, _, _ -> null }
        as OSIntegrationManager
    private val window = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ApplicationWindow::class.java)) { _, _, _ -> null }
        as ApplicationWindow
    private val loader = object : ExternalResourceLoader {
        override fun startSession() {}
        override fun endSession() {}
        override suspend fun load(url: String) = ByteArray(0)
    }

    @Test
    fun `headings, list items, bold words and links keep their text`() = runComposeUiTest {
        setContent {
            CompositionLocalProvider(LocalOsIntegration provides os, LocalApplicationWindow provides window, LocalExternalResourceLoader provides loader) {
                SimpleHtmlView("<h2>New in 1.1</h2><ul><li>Plain <b>strong words</b> then <a href=\"https://example.org/notes\">the notes</a></li></ul>")
            }
        }
        onNodeWithText("New in 1.1").assertExists()
        // The spaces around the bold words and the link are kept, so the item reads as a single
        // sentence.
        onNodeWithText("Plain strong words then the notes").assertExists()
    }
}
