/*
 * Tests the PathInput and Field form components inside a composition that provides window, OS
 * integration and i18n locals. The window and OS locals are interface proxies returning null from
 * every call. The first test types a path, applies it, resets it and then changes the saved value.
 * The second checks that a trailing action keeps its width beside oversized content.
 */
package compose.components.form

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.assertWidthIsAtLeast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.runComposeUiTest
import com.jetbrains.toolbox.demo.LocalApplicationWindow
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.i18n.getI18n
import compose.ApplicationWindow
import java.lang.reflect.Proxy
import kotlin.test.Test
import kotlin.test.assertEquals

@OptIn(ExperimentalTestApi::class)
class FormInputsTest {
    private val window = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ApplicationWindow::class.java)) { _, _, _ -> null }
        as ApplicationWindow
    private val os = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(OSIntegrationManager::class.java)) { _, _, _ -> null }
        as OSIntegrationManager

    /**
     * Every test composes through this helper, so each content runs under the same window, OS
     * integration and current i18n.
     */
    private fun ComposeUiTest.show(content: @Composable () -> Unit) = setContent {
        CompositionLocalProvider(LocalApplicationWindow provides window, LocalOsIntegration provides os, LocalI18n provides getI18n(), content = content)
    }

    @Test
    fun `a path is applied without its trailing separator, reset to the saved one and follows a new one`() = runComposeUiTest {
        val applied = mutableListOf<String>()
        val saved = mutableStateOf("/saved/tools")
        // The saved path is read from state, so assigning saved.value later recomposes PathInput;
        // the lambda records every applied path.
        show { PathInput(saved.value, { applied += it }, "") }
        val input = onNode(hasSetTextAction())
        // Matches Button-role nodes; index 0 applies the typed path and index 1 resets it,
        // following the order the component lays them out.
        val buttons = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)
        input.performTextReplacement("/other/tools/")
        onAllNodes(buttons)[0].performClick()
        // The text was typed as "/other/tools/" and arrives with the trailing separator removed.
        assertEquals(listOf("/other/tools"), applied)
        onAllNodes(buttons)[1].performClick()
        input.assert(hasText("/saved/tools"))
        // After the reset, a new saved value replaces what the input shows.
        saved.value = "/moved/tools"
        input.assert(hasText("/moved/tools"))
    }

    @Test
    fun `a long input leaves room for the trailing action`() = runComposeUiTest {
        // "/a/long/path" is 12 characters, so the repeated text is 480 characters in a 440 dp box;
        // the check is that the "copy" action still gets at least 10 dp.
        show { Box(Modifier.width(440.dp)) { Field(trailingAction = { Text("copy") }) { Text("/a/long/path".repeat(40)) } } }
        onNodeWithText("copy").assertWidthIsAtLeast(10.dp)
    }
}
