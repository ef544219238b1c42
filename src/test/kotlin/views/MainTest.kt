/*
 * Composes the main screen over the real managers, a temporary folder and a local feed server, and
 * drives it through clicks, typed text and the window's registered shortcuts. The window object
 * keeps each shortcut the screen adds, so press can run a hotkey's action directly, and it exposes
 * the default key handler for typing outside the search field. The projects helper installs two
 * tools, writes a recent-projects file into the first one and refreshes the projects manager, then
 * optionally marks favourites. Checks poll the files the tools write, such as launches.log, and
 * the managers' state through await.
 */
package views

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.nativeKeyCode
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.*
import com.jetbrains.toolbox.*
import com.jetbrains.toolbox.accounts.AccountManagerImpl
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.demo.*
import com.jetbrains.toolbox.i18n.getI18n
import com.jetbrains.toolbox.manager.ProjectsManagerImpl
import com.jetbrains.toolbox.manager.StatisticsManagerImpl
import com.jetbrains.toolbox.manager.StorageManagerImpl
import compose.AppSettings
import compose.ApplicationWindow
import compose.Shortcut
import compose.SnackbarManagerImpl
import compose.jewel.Cursor
import compose.jewel.TooltipHost
import compose.navigation.Hotkey
import compose.navigation.projectAddToFavorites
import compose.navigation.projectHide
import compose.navigation.search
import compose.navigation.updateToolbox
import components.ProjectFavoriteSettings
import jewel.JewelTheme
import kotlinx.coroutines.*
import navigation.LocalNavigator
import navigation.NavigatorImpl
import navigation.Screen
import stubs.analytics.AnalyticsReceiver
import unnamed.jba
import stubs.feed.FeedServer
import java.awt.Frame
import java.io.File
import java.nio.file.Files
import kotlin.test.*

/** The main screen as the window composes it, over the real managers, a temporary data folder and the feed stand-in. */
@OptIn(ExperimentalTestApi::class, InternalComposeUiApi::class)
class MainTest {
    private val dir = Files.createTempDirectory("main-screen").toFile()
    private val feed = FeedServer(File("stubs/feed/packages"), 0).apply { start() }
    // The feed address is set before any manager is built from these settings.
    private val settings = SettingsManagerImpl(dir).also { runBlocking { it.updateSettings { s -> s.feedUrl = "${feed.url}/feed.json" } } }
    private val opened = mutableListOf<String>()
    // Delegates everything to the real integration but records opened URLs in a list, so the
    // menu's Open URL can be checked without a browser.
    private val os = object : OSIntegrationManager by OSIntegrationManagerImpl(settings, dir, File(dir, "autostart")) {
        override fun openUrl(url: String) { opened += url }
    }
    private val apps = ApplicationManagerImpl(settings, os, AppHttpClient(settings), dir)
    private val projects = ProjectsManagerImpl(settings, apps)
    private val storage = StorageManagerImpl(dir)
    // Events are written to received.jsonl inside the test folder.
    private val statistics = StatisticsManagerImpl(settings, os, dir, AnalyticsReceiver(File(dir, "received.jsonl")))
    // Built with its own Job, so cancel in cleanUp stops the update manager's work.
    private val scope = CoroutineScope(Dispatchers.IO + Job())
    private val updates = UpdateManagerImpl(settings, AppHttpClient(settings), dir, scope)
    private val accounts = AccountManagerImpl()
    private val navigator = NavigatorImpl(Screen.Main, storage)
    // Records each shortcut the screen adds and drops it on removal, so press can find the action
    // for a hotkey.
    private val window = object : ApplicationWindow {
        val shortcuts = mutableListOf<Shortcut>()
        override val window: Frame? = null
        override val handle = 0L
        override fun setCursor(cursor: Cursor, token: Int) {}
        override fun revertCursor(token: Int) {}
        // Runs the action directly, with no window to keep focused.
        override fun preventWindowFocusLoss(action: () -> Unit) = action()
        override fun addShortcut(hotkey: Hotkey, onPreviewEvent: Boolean, action: () -> Unit) = Shortcut(hotkey, onPreviewEvent, action).also { shortcuts += it }
        override fun removeShortcut(shortcut: Shortcut) { shortcuts -= shortcut }
        override var defaultKeyDownAction: ((KeyEvent) -> Boolean)? = null
    }

    @AfterTest
    fun cleanUp() {
        scope.cancel()
        feed.stop()
        dir.deleteRecursively()
    }

    /** Installs two tools; each name in [favourites] and [others] becomes a project recorded by the first tool. */
    private fun projects(favourites: List<String>, vararg others: String) = runBlocking {
        // The refresh is requested before installing, so the feed items are known to the
        // application manager.
        apps.scheduleApplicationsListRefresh(ModelUpdateReason.USER_REQUEST)
        apps.installApplication("quill-editor", "1.1.200")
        apps.installApplication("tern-shell", "10.4")
        // Each project gets a real folder under work, and its canonical path is what the tool
        // records.
        val paths = (favourites + others).map { File(dir, "work/$it").apply { mkdirs() }.canonicalPath }
        // Written in reverse into the first installed tool's recent-projects file, one path per
        // line with a trailing newline.
        File(apps.state.value.local[0].fullPath, "recent-projects.txt").writeText(paths.reversed().joinToString("\n", postfix = "\n"))
        projects.refresh()
        // Only the named projects are marked as favourites, after refresh has loaded them.
        projects.projects.value.filter { it.project.name in favourites }.forEach { settings.updateSettings(ProjectFavoriteSettings(it)) }
    }

    // Main is composed only while the navigator is on Main, so navigating away empties the window.
    private fun ComposeUiTest.show(info: UpdateInfo = UpdateInfo(current = "1.0.0")) = setContent {
        val model by apps.state.collectAsState()
        CompositionLocalProvider(
            LocalApplicationWindow provides window, LocalNavigator provides navigator, AppSettings provides settings.settings,
            LocalApplicationManager provides apps, LocalProjectsManager provides projects, LocalAccountManager provides accounts,
            LocalOsIntegration provides os, LocalSettingsManager provides settings, LocalStorageManager provides storage,
            LocalUpdateManager provides updates, LocalThemeManager provides ThemeManagerImpl(settings), LocalI18n provides getI18n(),
            LocalSnackbarManager provides SnackbarManagerImpl(statistics), LocalStatisticsManager provides statistics,
        ) { JewelTheme(false) { TooltipHost { if (navigator.current.value == Screen.Main) Main(model, info) } } }
    }

    private fun ComposeUiTest.press(hotkey: Hotkey) {
        // Runs the recorded action on the UI thread once it is idle; first throws if the screen
        // never registered that hotkey.
        runOnIdle { window.shortcuts.first { it.hotkey == hotkey }.action() }
        waitForIdle()
    }

    // A bare key becomes a hotkey built from its native key code.
    private fun ComposeUiTest.press(key: Key) = press(Hotkey(key.nativeKeyCode))

    // Sleeps 20 ms before each check, so work on other threads gets time to run between polls, for
    // at most 10 seconds.
    private fun ComposeUiTest.await(condition: () -> Boolean) = waitUntil(timeoutMillis = 10_000) { Thread.sleep(20); condition() }

    // Each line of the first tool's launch log is one launch, and a missing file reads as an empty
    // list.
    private fun launches() = File(apps.state.value.local[0].fullPath, "launches.log").takeIf { it.isFile }?.readLines().orEmpty()

    // Returns null once a project is hidden.
    private fun entry(name: String) = projects.projects.value.firstOrNull { it.project.name == name }

    @Test
    fun projectsTabListsFiltersOpensFavoursRedirectsHidesAndFallsBackToTools() = runComposeUiTest {
        projects(emptyList(), "alpha", "beta")
        show()
        onNodeWithText("Projects").performClick()
        onNodeWithText("alpha").assertExists()
        // Typing narrows the list to the matching project.
        onNode(hasSetTextAction()).performTextInput("alp")
        onNodeWithText("beta").assertDoesNotExist()
        // Enter opens the single match, and the launch log ends up with a line ending in its
        // folder.
        press(Key.Enter)
        await { launches().any { it.endsWith("/alpha") } }
        // Escape in the field clears the filter, so beta is listed again.
        onNode(hasSetTextAction()).performKeyInput { pressKey(Key.Escape) }
        onNodeWithText("beta").performClick()
        await { launches().any { it.endsWith("/beta") } }
        // The favourites shortcut acts on the selected project, and the wait expects alpha to
        // become a favourite.
        press(projectAddToFavorites)
        await { entry("alpha")?.project?.favorite == true }
        onAllNodes(hasTestTag(""))[1].performClick()
        onNodeWithText("Tern Shell").performClick()
        // Choosing the other tool makes it the project's default open item.
        await { entry("alpha")!!.let { e -> e.openItems.first { it.key == e.defaultOpenItemKey }.applicationType == "tern-shell" } }
        // Each project is hidden in turn through its menu.
        for (name in listOf("alpha", "beta")) {
            onAllNodes(hasTestTag(""))[1].performClick()
            onNodeWithText(projectHide.toString()).performClick()
            await { entry(name) == null }
        }
        waitForIdle()
        onAllNodes(hasClickAction() and hasText("", substring = false)).onLast().performSemanticsAction(SemanticsActions.OnClick)
        // With no projects left, the screen falls back to the Tools tab.
        await { navigator.mainPageTab == Tab.Tools }
    }

    @Test
    fun searchHotkeyTypingAndClearFilterTheVisibleTabOnly() = runComposeUiTest {
        projects(emptyList(), "alpha", "beta")
        navigator.changeTab(Tab.Projects)
        show()
        // The search hotkey focuses the filter field.
        press(search)
        onNode(hasSetTextAction()).assertIsFocused().performMouseInput { moveTo(center) } // its tooltip shows after a rest
        // The test clock is moved on 1 s so the tooltip appears.
        mainClock.advanceTimeBy(1_000)
        onNodeWithContentDescription("Search").performClick()
        // Clicking the search icon takes focus from the field.
        onNode(hasSetTextAction()).assertIsNotFocused()
        // A typed letter outside the field is handled by the default key action, which returns
        // true, focuses the field and starts the text with that letter.
        runOnIdle { assertTrue(window.defaultKeyDownAction!!(KeyEvent(Key.B, KeyEventType.KeyDown, 'b'.code))) }
        onNode(hasSetTextAction()).assertIsFocused().performTextInput("e")
        onNode(hasSetTextAction()).assertTextEquals("be")
        onNodeWithText("alpha").assertDoesNotExist()
        // While the field has focus, the default action returns false and leaves the key alone.
        runOnIdle { assertFalse(window.defaultKeyDownAction!!(KeyEvent(Key.C, KeyEventType.KeyDown, 'c'.code))) }
        onNodeWithText("Tools").performClick()
        // The Tools tab has its own empty filter, showing only its placeholder.
        onNode(hasSetTextAction()).assertTextEquals("Search", "")
        onNodeWithText("Projects").performClick()
        // Returning to Projects restores "be"; Escape then clears it and the full list shows
        // again.
        onNode(hasSetTextAction()).assertTextEquals("be").performClick().performKeyInput { pressKey(Key.Escape) }
        onNodeWithText("alpha").assertExists()
    }

    @Test
    fun headerSelfUpdatesShowsWhatsNewOnceAndRunsTheMenu() = runComposeUiTest {
        val current = ApplicationManagerModelRemoteFeedItem(whatsNew = "<p/>")
        // The update is marked available, and a feed item with whats-new text makes the header
        // offer What's new.
        show(UpdateInfo(current = "1.0.0", version = "1.1.0", updateAvailable = true, currentFeedItem = current))
        press(updateToolbox)
        // The update hotkey downloads the new build into the updates folder.
        await { File(dir, "updates/1.1.100.zip").isFile }
        onNodeWithText("What's new in 1.0.0").performClick()
        assertIs<Screen.WhatsNewInCurrentApp>(navigator.current.value)
        // Opening What's new records the shown version in storage.
        await { storage.storage.lastShownWhatsNewVersion == WhatsNewAction.versionMarker }
        navigator.back()
        // Back on Main, the header no longer offers What's new, so it is shown once.
        onNodeWithText("What's new in 1.0.0").assertDoesNotExist()
        // Each menu item is chosen in turn; the last one opens Settings.
        for (item in listOf("Open URL", "Log in", "Refresh", "Settings")) {
            onNodeWithContentDescription("Menu").performClick()
            onNodeWithText(item).performClick()
            waitForIdle()
        }
        // Every menu action took effect: Settings is shown, the feed was refreshed, an account is
        // set and the URL was opened.
        await { navigator.current.value is Screen.Settings && apps.state.value.remote.isNotEmpty() && accounts.jba.account.value != null && opened == listOf("") }
    }

    @Test
    fun homeAndEndSelectTheFirstAndLastProjectEvenWithOnlyFavourites() = runComposeUiTest {
        projects(listOf("alpha", "beta"))
        navigator.changeTab(Tab.Projects)
        show()
        // End selects the last project, so hiding removes beta and keeps alpha, even though both
        // are favourites.
        press(Key.MoveEnd)
        press(projectHide)
        await { entry("beta") == null && entry("alpha") != null }
        // Home selects the first project, now alpha.
        press(Key.MoveHome)
        press(projectHide)
        await { entry("alpha") == null }
    }

    @Test
    fun projectFilterMatchesNameOrPathIgnoringCase() = runComposeUiTest {
        projects(emptyList(), "alpha", "beta")
        navigator.changeTab(Tab.Projects)
        show()
        // Upper-case input still matches the lower-case name.
        onNode(hasSetTextAction()).performTextInput("ALP")
        onNodeWithText("beta").assertDoesNotExist()
        onNodeWithText("alpha").assertExists()
        // Both projects live under the work folder, so matching on the path lists beta again.
        onNode(hasSetTextAction()).performTextReplacement("work")
        onNodeWithText("beta").assertExists()
        // A word found in neither a name nor a path empties the list.
        onNode(hasSetTextAction()).performTextReplacement("gamma")
        onNodeWithText("alpha").assertDoesNotExist()
    }
}
