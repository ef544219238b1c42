/*
 * Checks that ThirdParty, composed inside SettingsEnv's Provide, shows exactly one clickable node;
 * use closes the environment afterwards.
 */
package views

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.runComposeUiTest
import compose.views.settings.SettingsEnv
import kotlin.test.Test

@OptIn(ExperimentalTestApi::class)
class ThirdPartyTest {
    @Test
    fun opensWithOnlyItsBackLinkWhileTheLibrariesResourceNameIsBlank() = SettingsEnv().use { env ->
        runComposeUiTest {
            setContent { env.Provide { ThirdParty() } }
            // Counts every node that has an OnClick action, so any extra clickable element fails
            // the test.
            onAllNodes(hasClickAction()).assertCountEquals(1)
        }
    }
}
