package compose.jewel

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.font.FontWeight
import com.jetbrains.toolbox.ExternalResourceLoader
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.demo.LocalApplicationWindow
import com.jetbrains.toolbox.demo.LocalExternalResourceLoader
import com.jetbrains.toolbox.demo.LocalOsIntegration
import compose.ApplicationWindow
import java.lang.reflect.Proxy
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

@OptIn(ExperimentalTestApi::class)
class SimpleHtmlViewTest {
    private val opened = mutableListOf<String>()
    private val os = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(OSIntegrationManager::class.java)) { _, method, args ->
        if (method.name == "openUrl") opened += args[0] as String
        null
    } as OSIntegrationManager
    private val window = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ApplicationWindow::class.java)) { _, _, _ -> null }
        as ApplicationWindow
    private val loader = object : ExternalResourceLoader {
        override fun startSession() {}
        override fun endSession() {}
        override suspend fun load(url: String) = ByteArray(0)
    }

    @Test
    fun `a paragraph shows bold text and a link whose click opens its address`() = runComposeUiTest {
        setContent {
            CompositionLocalProvider(LocalOsIntegration provides os, LocalApplicationWindow provides window, LocalExternalResourceLoader provides loader) {
                SimpleHtmlView("<p>Plain <b>strong words</b> then <a href=\"https://example.org/notes\">the notes</a></p>")
            }
        }
        val node = onNode(hasText("the notes", substring = true))
        val semantics = node.fetchSemanticsNode()
        val text = semantics.config[SemanticsProperties.Text].first()
        val bold = text.spanStyles.single { it.item.fontWeight == FontWeight.Bold }
        assertEquals("strong words", text.text.substring(bold.start, bold.end))
        assertTrue(text.text.startsWith("Plain strong words then the notes"))

        val layouts = mutableListOf<TextLayoutResult>()
        semantics.config.getOrNull(SemanticsActions.GetTextLayoutResult)!!.action!!(layouts)
        val box = layouts.first().getBoundingBox(text.text.indexOf("notes"))
        node.performTouchInput { click(Offset(box.center.x, box.center.y)) }
        waitForIdle()
        assertEquals(listOf("https://example.org/notes"), opened)
    }
}
