package views

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.runComposeUiTest
import compose.views.settings.SettingsEnv
import compose.views.settings.click
import kotlin.test.Test
import kotlin.test.assertEquals

@OptIn(ExperimentalTestApi::class)
class ThirdPartyTest {
    @Test
    fun listsTheLibrariesOfTheBuildWithTheirLinks() = SettingsEnv().use { env ->
        runComposeUiTest {
            setContent { env.Provide { ThirdParty() } }
            onNodeWithText("Kotlin Stdlib").click()
            onNodeWithText("Kotlin Reflect").assertExists()
            assertEquals(listOf("https://kotlinlang.org/"), env.opened)
        }
    }
}
