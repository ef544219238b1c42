/*
 * Drives the composed Settings screen through a fresh SettingsEnv per test. The tests switch tabs,
 * open the screen at a given field, follow About links, log in and out, change appearance and
 * behaviour rows and record a hotkey. Each test acts through semantics actions and then waits on
 * manager state, since changes reach settings asynchronously. Opened URLs and paths are read from
 * env.opened, and screens are read from the navigator.
 */
package compose.views.settings

import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.*
import com.jetbrains.toolbox.OS
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.datamodel.ApplicationQuality
import com.jetbrains.toolbox.datamodel.Theme
import com.jetbrains.toolbox.datamodel.UILanguage
import com.jetbrains.toolbox.i18n.getI18n
import navigation.Screen
import unnamed.REPORT_ISSUE_URL
import unnamed.jba
import java.awt.Canvas
import java.awt.event.KeyEvent
import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlin.test.assertTrue

@OptIn(ExperimentalTestApi::class)
class SettingsScreenTest {
    /**
     * Linux has one theme radio button fewer; radio button counts below are offset by this.
     */
    private val themes = if (OS.isLinux()) 2 else 3

    @Test
    fun opensOnTheSettingsTabAndSwitchesToAboutAndBack() = SettingsEnv().use { env ->
        runComposeUiTest {
            setContent { env.Screen() }
            onNodeWithText("Log in").assertExists()
            role(Role.Tab)[1].click()
            // "1.0.0" appears only on About and "Log in" only on the settings tab, so both
            // conditions confirm one tab replaced the other.
            waitUntil { exists("1.0.0") && !exists("Log in") }
            role(Role.Tab)[0].click()
            waitUntil { exists("Log in") && !exists("1.0.0") }
        }
    }

    @Test
    fun aConfigurationLinkRevealsToolsAndTheProxySnackbarRevealsProxy() = SettingsEnv().use { env ->
        runComposeUiTest {
            var field by mutableStateOf(Fields.ShellScripts)
            // key(field) discards the composed screen whenever field changes, so the screen is
            // built again for the new field.
            setContent { key(field) { env.Screen(field = field) } }
            // Appearance has 3 switches; Tools adds update-all, channel history, shell scripts (and restart dock on macOS).
            assertEquals(if (OS.isMac()) 7 else 6, role(Role.Switch).fetchSemanticsNodes().size)
            assertEquals(themes, role(Role.RadioButton).fetchSemanticsNodes().size)
            field = Fields.Proxy
            waitForIdle()
            // At the proxy field only appearance's three switches remain, and five proxy-type
            // radio buttons join the theme ones.
            assertEquals(3, role(Role.Switch).fetchSemanticsNodes().size)
            assertEquals(themes + 5, role(Role.RadioButton).fetchSemanticsNodes().size)
        }
    }

    @Test
    fun aboutTabOpensTheLogWhatsNewWebsitesAndThirdPartySoftware() = SettingsEnv().use { env ->
        val updates = UpdateInfo(current = "1.0.0", version = "2.0.0", updateAvailable = true, whats_new = "<p>new</p>")
        runComposeUiTest {
            setContent { env.Screen(updates) }
            role(Role.Tab)[1].click()
            waitUntil { exists("1.0.0") }
            // The first blank button on About opens the log, which the OS stub records as "log".
            blankButtons()[0].click()
            // The website addresses are hidden strings: the links hand over what they have.
            (1..4).forEach { blankLinks()[it].click() }
            // Five entries are expected: the log plus the four links.
            waitUntil { env.opened.size == 5 }
            // The log entry is dropped before comparing, so its position among the link entries
            // does not matter.
            assertEquals(listOf("", "", "", REPORT_ISSUE_URL), env.opened.filter { it != "log" })
            onNodeWithText("What's new").click()
            // The What's new screen carries the same UpdateInfo that was passed to the screen.
            assertEquals(updates, assertIs<Screen.WhatsNewInApp>(env.navigator.current.value).updateInfo)
            // Index 5 comes after the back link and the four website links.
            blankLinks()[5].click()
            assertEquals(Screen.ThirdParty, env.navigator.current.value)
        }
    }

    @Test
    fun accountCardLogsInAndOut() = SettingsEnv().use { env ->
        runComposeUiTest {
            setContent { env.Screen() }
            onNodeWithText("Log in").click()
            waitUntil { exists("Log out") }
            // The shown name is read from the account manager, so the test needs no fixed account
            // name.
            onNodeWithText(env.accounts.jba.account.value!!).assertExists()
            onNodeWithText("Log out").click()
            waitUntil { exists("Log in") }
            assertNull(env.accounts.jba.account.value)
        }
    }

    @Test
    fun appearanceAndBehaviourRowsChangeTheSettings() = SettingsEnv().use { env ->
        runComposeUiTest {
            setContent { env.Screen() }
            // Index 1 is the second theme, which the wait below expects to be Dark on Linux and
            // Auto elsewhere.
            role(Role.RadioButton)[1].click()
            onNodeWithText("Start at login").click()
            onNodeWithText("Update automatically").click()
            onNodeWithText("Send usage statistics").click()
            // RELEASE then BETA leaves the update quality at BETA, as System then English leaves
            // the language at English.
            onNodeWithText("RELEASE").click()
            onNodeWithText("BETA").click()
            onNodeWithText("System").click()
            onNodeWithText("English").click()
            // All rows are checked together with a 5-second timeout, since each change is saved
            // asynchronously.
            waitUntil(timeoutMillis = 5_000) {
                with(env.settings.settings) {
                    ui.theme == (if (OS.isLinux()) Theme.Dark else Theme.Auto) && autostart && update.installAutomatically &&
                        statistics.enabled && update.filter.quality == ApplicationQuality.BETA && ui.language == UILanguage.English
                }
            }
            // Choosing English also switches the shared i18n locale.
            assertEquals("en", getI18n().locale.language)
            // Start at login writes a .desktop entry into the autostart folder the env gave the OS
            // manager.
            waitUntil { File(env.dir, "autostart").list().orEmpty().any { it.endsWith(".desktop") } }
        }
    }

    @Test
    fun hotkeyIsSavedByItsKeyButAModifierAloneIsNot() = SettingsEnv().use { env ->
        // The field reads the AWT event behind a key event, as the window delivers it.
        val toCompose = Class.forName("androidx.compose.ui.input.key.KeyEvent_desktopKt").getMethod("toComposeEvent", KeyEvent::class.java)
        fun press(modifiers: Int, code: Int, char: Char) = androidx.compose.ui.input.key.KeyEvent(
            toCompose.invoke(null, KeyEvent(Canvas(), KeyEvent.KEY_PRESSED, 0, modifiers, code, char))!!,
        )
        runComposeUiTest {
            setContent { env.Screen() }
            val field = onNode(hasSetTextAction() and hasText("Hotkey", substring = true))
            field.performSemanticsAction(SemanticsActions.RequestFocus)
            // Ctrl pressed on its own must leave the stored hotkey as it was.
            field.performKeyPress(press(KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_CONTROL, KeyEvent.CHAR_UNDEFINED))
            waitForIdle()
            assertEquals("", env.settings.settings.ui.hotkey)
            field.performKeyPress(press(KeyEvent.CTRL_DOWN_MASK or KeyEvent.SHIFT_DOWN_MASK, KeyEvent.VK_K, 'K'))
            waitUntil { env.settings.settings.ui.hotkey.isNotEmpty() }
            // Ctrl+Shift+K is stored by its key alone as "K".
            assertEquals("K", env.settings.settings.ui.hotkey)
        }
    }
}
