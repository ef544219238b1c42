/*
 * Drives the toolbox window's composed content from start to finish. Each test builds the window
 * over a fresh temporary directory and its own coroutine scope, then mounts the content through
 * start. It then checks where the navigator lands after the agreement is accepted, after hotkeys,
 * after backend signals and after settings changes. The navigator is not passed in. It is taken
 * from the saveable state registry after the first composition, so tests observe the same instance
 * the UI uses. cleanUp cancels the scope, which stops coroutines the tests launched, before the
 * directory is deleted.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.desktop.AppWindow
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.SaveableStateRegistry
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import com.jetbrains.toolbox.SnackbarInfo
import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.ToolAndItem
import com.jetbrains.toolbox.datamodel.ProxyType
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.datamodel.Theme
import com.jetbrains.toolbox.datamodel.UILanguage
import com.jetbrains.toolbox.i18n.getI18n
import com.jetbrains.toolbox.manager.StorageManagerImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import navigation.NavigatorImpl
import navigation.Screen
import stubs.feed.FeedServer
import java.awt.event.KeyEvent.VK_COMMA
import java.awt.event.KeyEvent.VK_ESCAPE
import java.awt.event.KeyEvent.VK_R
import java.io.File
import java.util.Locale
import kotlin.io.path.createTempDirectory
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertTrue

@OptIn(ExperimentalTestApi::class)
class ToolboxWindowTest {
    private val dir = createTempDirectory().toFile()
    /**
     * The Job has no parent, so cancelling it in cleanUp stops everything launched on this scope,
     * including window.proposeInstalls.
     */
    private val scope = CoroutineScope(Job())
    private val window = createToolboxWindow(dir, scope)
    /**
     * Only this window's keyboard is used, by press, after start has handed the window to the
     * content.
     */
    private val appWindow = AppWindow("", IntSize(440, 700), IntOffset.Zero, false, null, false, false)

    @AfterTest
    fun cleanUp() {
        scope.cancel()
        dir.deleteRecursively()
    }

    /** Shows the window's content as [ToolboxWindow.create] does and returns its navigator. */
    private fun ComposeUiTest.start(): NavigatorImpl {
        // Restores from window.savedState and lets ToolboxWindowSaveableStateFilter decide which
        // values may be saved.
        val registry = SaveableStateRegistry(window.savedState, ToolboxWindowSaveableStateFilter)
        val applicationWindow = ToolboxWindow.ComposeApplicationWindow(appWindow, null)
        setContent { ToolboxWindowCreateProvider(registry, window, Screen.Main, applicationWindow).Content() }
        waitForIdle()
        // performSave collects every saved value; exactly one must be a NavigatorImpl, and single
        // throws if the content saved none or more than one.
        return registry.performSave().values.flatten().filterIsInstance<NavigatorImpl>().single()
    }

    @OptIn(InternalComposeUiApi::class)
    private fun ComposeUiTest.press(key: Int, ctrl: Boolean = false) {
        val event = KeyEvent(Key(key), KeyEventType.KeyDown, isCtrlPressed = ctrl)
        // The short-circuiting || passes the event to onKeyEvent only when the preview handler did
        // not consume it.
        runOnUiThread { appWindow.keyboard.onPreviewKeyEvent(event) || appWindow.keyboard.onKeyEvent(event) }
        waitForIdle()
    }

    /**
     * Stores acceptance before the content starts, so start opens Main and not the agreement
     * screen.
     */
    private fun accept() = runBlocking { window.jbPrivacyPolicy.accept(true) }

    @Test
    fun firstStartShowsTheAgreementAndAcceptingLeadsOnToTheProposals() = runComposeUiTest {
        val feed = FeedServer(File("stubs/feed/packages"), 0).apply { start() }
        try {
            // Points the feed at the local server before start, so any proposals come from its
            // feed.
            runBlocking { window.settingsManager.updateSettings { it.feedUrl = feed.url + "/feed.json" } }
            val navigator = start()
            // Runs on the test's own scope, not the UI thread; the one-second sleep gives it time
            // to reach the agreement screen.
            scope.launch { window.proposeInstalls() }
            Thread.sleep(1_000)
            assertIs<Screen.EndUserAgreement>(navigator.current.value)
            // Kept for an identity check: the wait below compares with !==, so any updateSettings
            // that replaces the settings object counts.
            val settings = window.settingsManager.settings
            // Clicks the first node with the Button role; the waits below pass only if this click
            // accepts the agreement.
            onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button))[0].performClick()
            waitUntil { window.jbPrivacyPolicy.isAccepted() && window.settingsManager.settings !== settings }
            // Allows five seconds, more than waitUntil's one-second default, because the proposal
            // follows acceptance asynchronously.
            waitUntil(timeoutMillis = 5_000) { navigator.current.value is Screen.ProposeInstall }
        } finally {
            feed.stop()
        }
    }

    @Test
    fun laterStartsSkipTheAgreementAndTheTabIsKept() = runComposeUiTest {
        accept()
        val navigator = start()
        // Acceptance is stored, so the first screen is Main.
        assertEquals(Screen.Main, navigator.current.value)
        runOnUiThread { navigator.changeTab(Tab.Projects) }
        // Reads storage through a new manager until the tab has been saved; runCatching turns any
        // exception from the read into null, so the wait retries instead of failing.
        waitUntil { runCatching { StorageManagerImpl(dir).storage.selectedMainPageTab }.getOrNull() == Tab.Projects }
    }

    @Test
    fun hotkeysOpenSettingsGoBackAndRefresh() = runComposeUiTest {
        accept()
        val feed = FeedServer(File("stubs/feed/packages"), 0).apply { start() }
        try {
            runBlocking { window.settingsManager.updateSettings { it.feedUrl = feed.url + "/feed.json" } }
            val navigator = start()
            // Ctrl+comma opens settings, Escape returns to Main, and Ctrl+R refreshes the
            // applications list from the feed.
            press(VK_COMMA, ctrl = true)
            assertIs<Screen.Settings>(navigator.current.value)
            press(VK_ESCAPE)
            assertEquals(Screen.Main, navigator.current.value)
            press(VK_R, ctrl = true)
            // The refresh runs asynchronously, so the test waits until the remote list is not
            // empty.
            waitUntil(timeoutMillis = 5_000) { window.applicationManager.state.value.remote.isNotEmpty() }
        } finally {
            feed.stop()
        }
    }

    @Test
    fun snackbarReturnsTheAnswer() = runComposeUiTest {
        accept()
        start()
        var answer: Boolean? = null
        // showSnackbar suspends until the snackbar is answered, so it runs on the test scope while
        // the UI thread clicks its action.
        scope.launch { answer = window.snackbarManager.showSnackbar(SnackbarInfo("message", "action")) }
        waitUntil { onAllNodesWithText("action").fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("action").performClick()
        waitUntil { answer != null }
        // Clicking the action label makes showSnackbar return true.
        assertEquals(true, answer)
    }

    @Test
    fun themeFollowsTheSetting() {
        // No content is composed here; the theme manager follows settings by itself.
        val themeManager = window.themeManager
        // With fresh settings, the manager starts with the light theme.
        assertFalse(themeManager.isDarkTheme)
        runBlocking { window.settingsManager.updateSettings { it.ui.theme = Theme.Dark } }
        assertTrue(themeManager.isDarkTheme)
        // Under Auto the setting no longer decides; the argument passed to the native callback
        // does, as the two calls below show.
        runBlocking { window.settingsManager.updateSettings { it.ui.theme = Theme.Auto } }
        themeManager.nativeThemeCallback.invoke(false)
        assertFalse(themeManager.isDarkTheme)
        themeManager.nativeThemeCallback.invoke(true)
        assertTrue(themeManager.isDarkTheme)
    }

    @Test
    fun backendSignalsReachTheirScreens() = runComposeUiTest {
        accept()
        val navigator = start()
        val tool = ApplicationManagerModelRemoteFeedItem("t", "Tool", "1", "1.1")
        val item = RemoteFeedItem("t", "Tool", "1", "1.1")
        // Each signal is awaited with runBlocking and the screen is checked right after with no
        // wait, so a fire must switch the screen before it returns.
        runBlocking { window.applicationManager.askToAcceptLicenseAgreement.fire(ToolAndItem(tool, item)) }
        assertIs<Screen.LicenseAgreement>(navigator.current.value)
        runBlocking { window.feedjetManager.proposeInstallItem.fire(item) }
        assertIs<Screen.ProposeInstall>(navigator.current.value)
        runBlocking { window.settingsManager.onModalActionProgress.fire("working") }
        assertEquals("working", (navigator.current.value as Screen.ModalAction).message)
        // Finishing the modal action goes back to the screen shown before it, ProposeInstall.
        runBlocking { window.settingsManager.onModalActionFinished.fire(Unit) }
        assertIs<Screen.ProposeInstall>(navigator.current.value)

        // The proxy type is set to HTTP first; the snackbar action below must then change it to
        // DISABLED.
        runBlocking { window.settingsManager.updateSettings { it.proxy.type = ProxyType.HTTP } }
        runBlocking { window.settingsManager.onProxyCredentialsRequired.fire("http://proxy") }
        // The expected label comes from the same SnackbarInfo factory, and !! fails the test if
        // that factory gives no legacy action label.
        val action = SnackbarInfo.editProxySettings("http://proxy").legacyActionLabel!!
        waitUntil { onAllNodesWithText(action).fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText(action).performClick()
        waitUntil { window.settingsManager.settings.proxy.type == ProxyType.DISABLED }
    }

    @Test
    fun languageChangeReloadsTheTranslator() {
        val i18n = mutableStateOf(getI18n())
        val settings = mutableStateOf(window.settingsManager.settings)
        // Builds the subscription from plain state holders and runs it once in a
        // DisposableEffectScope, with no composition.
        SettingsChangedSubscription(window, i18n, settings)(DisposableEffectScope())
        runBlocking { window.settingsManager.updateSettings { it.ui.language = UILanguage.English } }
        assertEquals(UILanguage.English, settings.value.ui.language)
        // Switching to English must both store the new settings in the state and replace the
        // translator with one whose locale is Locale.ENGLISH.
        assertEquals(Locale.ENGLISH, i18n.value.locale)
    }
}
