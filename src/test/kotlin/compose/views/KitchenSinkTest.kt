/*
 * Composes the KitchenSink screen inside a SettingsEnv, which use closes after the test, with a
 * real resource loader built on the env's settings. It checks that a fixed list of section labels
 * appears. It also checks that the toggleable "Item 2" starts off and turns on after one click.
 */
package compose.views

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import com.jetbrains.toolbox.AppHttpClient
import com.jetbrains.toolbox.ExternalResourceLoaderImpl
import com.jetbrains.toolbox.demo.LocalExternalResourceLoader
import compose.views.settings.SettingsEnv
import kotlin.test.Test

@OptIn(ExperimentalTestApi::class)
class KitchenSinkTest {
    @Test
    fun showsThePartsItNamesAndItsChecklistResponds() = SettingsEnv().use { env ->
        runComposeUiTest {
            setContent {
                env.Provide {
                    CompositionLocalProvider(LocalExternalResourceLoader provides ExternalResourceLoaderImpl(AppHttpClient(env.settings))) {
                        KitchenSink()
                    }
                }
            }
            listOf("Heading", "Blockquote", "Code block", "Danger", "Vertical dropdown", "Top tip").forEach {
                onNodeWithText(it).assertExists()
            }
            // Combining isToggleable with the text picks the checklist row itself rather than any
            // other node carrying "Item 2".
            val item = onNode(isToggleable() and hasText("Item 2")).assertIsOff()
            item.performClick()
            item.assertIsOn()
        }
    }
}
