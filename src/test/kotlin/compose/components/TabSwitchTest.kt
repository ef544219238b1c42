/*
 * Drives a TabSwitch with two panes under the Compose UI test runner and checks that only the
 * selected pane is composed. The selection lives in remembered state outside TabSwitch. TabSwitch
 * reports each switch through its callback with a position and an EventGenerator, and the test
 * writes that position back into the state, so the shown pane follows the callback. The window
 * local is a proxy whose every call returns null.
 */
package compose.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.requestFocus
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.demo.LocalApplicationWindow
import compose.ApplicationWindow
import java.lang.reflect.Proxy
import kotlin.test.Test
import kotlin.test.assertEquals

@OptIn(ExperimentalTestApi::class)
class TabSwitchTest {
    private val window = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ApplicationWindow::class.java)) { _, _, _ -> null }
        as ApplicationWindow

    @Test
    fun `a click on a tab and an arrow key on a focused tab switch the content`() = runComposeUiTest {
        // Collects the generator of each switch in order, so the last assertion can tell a mouse
        // switch from a keyboard one.
        val switches = mutableListOf<EventGenerator>()
        setContent {
            var selected by remember { mutableStateOf(POSITIONS.LEFT) }
            CompositionLocalProvider(LocalApplicationWindow provides window) {
                Box(Modifier.size(400.dp, 300.dp)) {
                    TabSwitch(
                        TabSwitchItem("Tab one") { Text("first pane") },
                        TabSwitchItem("Tab two") { Text("second pane") },
                        { position, generator -> selected = position; switches += generator },
                        selected,
                    )
                }
            }
        }
        onNodeWithText("first pane").assertExists()
        onNodeWithText("second pane").assertDoesNotExist()

        onNodeWithText("Tab two").performClick()
        // The click changes state that recomposes asynchronously, so the test waits for idle
        // before asserting.
        waitForIdle()
        onNodeWithText("second pane").assertExists()
        onNodeWithText("first pane").assertDoesNotExist()

        // Focus is requested before the key press so it goes to the second tab; DirectionLeft from
        // there selects the first position.
        onNodeWithText("Tab two").requestFocus()
        onNodeWithText("Tab two").performKeyInput { pressKey(Key.DirectionLeft) }
        waitForIdle()
        onNodeWithText("first pane").assertExists()
        onNodeWithText("second pane").assertDoesNotExist()
        // Exactly one mouse switch followed by one keyboard switch; a repeated notification from
        // either would lengthen the list and fail.
        assertEquals(listOf(EventGenerator.Mouse, EventGenerator.Keyboard), switches)
    }
}
