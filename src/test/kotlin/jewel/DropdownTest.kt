/*
 * Checks that a dropdown reports only clicks on enabled items: the menu is opened, the disabled
 * item is clicked with no effect, and then an enabled one is picked.
 */
package jewel

import androidx.compose.material.Text
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import com.jetbrains.toolbox.demo.LocalApplicationWindow
import compose.ApplicationWindow
import java.lang.reflect.Proxy
import kotlin.test.Test
import kotlin.test.assertEquals

@OptIn(ExperimentalTestApi::class)
class DropdownTest {
    /**
     * A dynamic proxy that returns null from every method, provided because the dropdown reads the
     * window from the composition local.
     */
    private val window = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ApplicationWindow::class.java)) { _, _, _ -> null }
        as ApplicationWindow

    @Test
    fun picksEnabledItemAndSkipsDisabledOne() = runComposeUiTest {
        val picked = mutableListOf<Int>()
        setContent {
            CompositionLocalProvider(LocalApplicationWindow provides window) {
                Dropdown(
                    listOf(DropdownItem("one", 1), DropdownItem.Delimiter, DropdownItem("two", 2, enabled = false), DropdownItem("three", 3)),
                    { picked += it },
                ) { Text("menu") }
            }
        }
        onNodeWithText("menu").performClick()
        // Clicking the disabled item must not report 2 and must leave the menu open for the next
        // click.
        onNodeWithText("two").performClick()
        onNodeWithText("three").performClick()
        waitForIdle()
        // Only the value of the enabled item clicked ends up in the list.
        assertEquals(listOf(3), picked)
    }
}
