/*
 * Drives the tool screens in Compose UI tests over real managers that share one temporary data
 * folder and a local feed server. Every test composes Screens through open, which navigates first
 * and then provides each manager through composition locals, so the screen chosen by the
 * navigator's current value is the one rendered. Clicks go through semantics actions, and the
 * tests then poll the application manager's state with waitFor, because installs, setting changes
 * and updates finish on other threads. The init block points the settings at the feed and
 * schedules a list refresh before the later fields are built, and cleanUp stops and deletes
 * everything after each test.
 */
package compose.views.tools

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.runComposeUiTest
import com.jetbrains.toolbox.AppHttpClient
import com.jetbrains.toolbox.ApplicationManagerImpl
import com.jetbrains.toolbox.ExternalResourceLoaderImpl
import com.jetbrains.toolbox.ModelUpdateReason
import com.jetbrains.toolbox.OSIntegrationManagerImpl
import com.jetbrains.toolbox.SettingsManagerImpl
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.UpdateManager
import com.jetbrains.toolbox.UpdateManagerImpl
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalApplicationWindow
import com.jetbrains.toolbox.demo.LocalExternalResourceLoader
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalSnackbarManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.demo.LocalUpdateManager
import com.jetbrains.toolbox.i18n.getI18n
import com.jetbrains.toolbox.manager.StatisticsManagerImpl
import com.jetbrains.toolbox.manager.StorageManagerImpl
import compose.AppSettings
import compose.ApplicationWindow
import compose.SnackbarManagerImpl
import compose.views.LicenseAgreement
import compose.views.ModalAction
import compose.views.ProposeInstall
import compose.views.WhatsNewInCurrentApp
import compose.views.WhatsNewInLatestApp
import compose.views.settings.TestWhatsNew
import compose.views.tools.available.Overview
import compose.views.tools.installed.OtherVersions
import compose.views.tools.installed.Settings
import compose.views.tools.installed.WhatsNew
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import navigation.LocalNavigator
import navigation.NavigatorImpl
import navigation.Screen
import stubs.feed.FeedServer
import java.io.File
import java.lang.reflect.Proxy
import java.nio.file.Files
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

@OptIn(ExperimentalTestApi::class)
class ToolScreensTest {
    /**
     * The same folder is passed to every manager and to the navigator's storage, and cleanUp
     * deletes it, so one test's installs and settings never reach another.
     */
    private val dataDir = Files.createTempDirectory("tool-screens").toFile()
    /**
     * Port 0 lets the server pick a free port; the chosen address is read back through feed.url in
     * the init block to build the feed address.
     */
    private val feed = FeedServer(File("stubs/feed/packages"), 0).apply { start() }
    /**
     * Settings come first because every manager below is built from them.
     */
    private val settings = SettingsManagerImpl(dataDir)
    private val os = OSIntegrationManagerImpl(settings, dataDir, File(dataDir, "autostart"))
    private val http = AppHttpClient(settings)
    private val apps = ApplicationManagerImpl(settings, os, http, dataDir)
    private val stats = StatisticsManagerImpl(settings, os, dataDir)

    /**
     * Initialisers and init blocks run in the order they are written, so this runs after the
     * managers above exist and before the update manager below is built on the same settings.
     */
    init {
        runBlocking {
            settings.updateSettings { it.feedUrl = "${feed.url}/feed.json" }
            // Screens resolves AvailableTool and ToolVersions from state.remote, so the feed list
            // has to be requested before any screen that needs it is opened.
            apps.scheduleApplicationsListRefresh(ModelUpdateReason.STARTUP)
        }
    }

    /**
     * The update manager works in this scope, and cleanUp cancels it so nothing keeps running
     * after the folder is deleted.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    /**
     * A var so that a test can replace it before calling open; the provider in open reads this
     * field when the content is composed.
     */
    private var updates: UpdateManager = UpdateManagerImpl(settings, http, dataDir, scope)
    private val navigator = NavigatorImpl(storageManager = StorageManagerImpl(dataDir))
    /**
     * A dynamic proxy whose every method returns null, which is enough for the screens that only
     * hold the window through the composition local; a method with a primitive return type would
     * throw instead.
     */
    private val window = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ApplicationWindow::class.java)) { _, _, _ -> null }
        as ApplicationWindow

    @AfterTest
    fun cleanUp() {
        // The scope is cancelled before the server stops and the folder is deleted, so running
        // update work does not go on fetching from the server or writing into the folder.
        scope.cancel()
        feed.stop()
        dataDir.deleteRecursively()
    }

    /** The screens of this area, called as the window's router calls them. */
    @Composable
    private fun Screens() {
        // Collecting the state recomposes this function whenever the model changes, so a screen
        // whose tool is not yet in the model shows up once it is.
        val state by apps.state.collectAsState()
        // The tests navigate after setContent and expect the shown screen to follow, so this
        // branch is chosen again on every navigation.
        when (val screen = navigator.current.value) {
            is Screen.InstalledToolSettings -> state.local.firstOrNull {
                it.feedItem.applicationType == screen.idAndChannel.applicationId && it.channelId == screen.idAndChannel.channelId
            }?.let { Settings(it) }
            is Screen.AvailableTool -> state.remote.firstOrNull { it.feedItem.applicationType == screen.applicationId }?.let { Overview(it) }
            is Screen.ToolVersions -> state.remote.firstOrNull { it.feedItem.applicationType == screen.applicationId }?.let { OtherVersions(it) }
            is Screen.WhatsNewInInstalledTool -> WhatsNew(screen.toolVersion, screen.applicationIdAndChannel)
            is Screen.WhatsNewInAvailableTool -> compose.views.tools.available.WhatsNew(screen.toolVersion, screen.applicationId)
            is Screen.WhatsNewInApp -> WhatsNewInLatestApp()
            is Screen.WhatsNewInCurrentApp -> WhatsNewInCurrentApp()
            is Screen.TestWhatsNew -> TestWhatsNew()
            is Screen.LicenseAgreement -> LicenseAgreement(screen.toolAndItem)
            is Screen.ProposeInstall -> ProposeInstall(screen.feedItem)
            is Screen.ModalAction -> ModalAction(screen.message)
            else -> {}
        }
    }

    /**
     * Navigating before setContent means the very first composition already shows the requested
     * screen.
     */
    private fun ComposeUiTest.open(screen: Screen) {
        navigator.navigate(screen)
        setContent {
            CompositionLocalProvider(
                LocalApplicationManager provides apps, LocalStatisticsManager provides stats, LocalOsIntegration provides os,
                LocalUpdateManager provides updates, LocalSnackbarManager provides SnackbarManagerImpl(stats), LocalI18n provides getI18n(),
                LocalExternalResourceLoader provides ExternalResourceLoaderImpl(http), LocalApplicationWindow provides window,
                LocalNavigator provides navigator, AppSettings provides settings.settings,
            ) { Screens() }
        }
    }

    /**
     * Blocks the test thread until installApplication returns, so the tool is in the model before
     * the screen is opened.
     */
    private fun install(type: String, build: String) = runBlocking { apps.installApplication(type, build) }

    /**
     * Entries with a progress value are still being installed or changed, so they are skipped and
     * a wait only succeeds once the work has finished; channel defaults to "0", the channel of a
     * tool's first install.
     */
    private fun local(type: String, channel: String = "0") =
        apps.state.value.local.firstOrNull { it.feedItem.applicationType == type && it.channelId == channel && it.progress == null }

    /**
     * waitUntil throws once the 20 seconds run out, which fails the test.
     */
    private fun ComposeUiTest.waitFor(condition: () -> Boolean) = waitUntil(timeoutMillis = 20_000, condition = condition)

    /**
     * Finds the node again by its id instead of reusing the fetched one, so the click reaches the
     * node as the tree stands now, even if it has recomposed since it was fetched.
     */
    private fun ComposeUiTest.click(node: SemanticsNode) =
        onNode(SemanticsMatcher("node ${node.id}") { it.id == node.id }).performSemanticsAction(SemanticsActions.OnClick)

    /** The buttons of the footer: the lowest buttons on the page, left to right. */
    private fun ComposeUiTest.footerButtons(): List<SemanticsNode> {
        // Only nodes with the Button role count, so toggles, tabs and text fields are left out.
        val buttons = onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)).fetchSemanticsNodes()
        val top = buttons.maxOf { it.boundsInRoot.top }
        // Keeps every button within 8 px of the lowest top edge; for tops 400, 402 and 120 the
        // maximum is 402, the bound 394 keeps 400 and 402, and they are then ordered by left edge.
        return buttons.filter { it.boundsInRoot.top > top - 8 }.sortedBy { it.boundsInRoot.left }
    }

    @Test
    fun changesEachSettingOfAnInstalledTool() = runComposeUiTest {
        install("quill-editor", "1.0.100")
        val channel = ApplicationIdAndChannel("quill-editor", "0")
        // A single install puts the tool in channel "0", which is the channel this screen is
        // opened for.
        open(Screen.InstalledToolSettings(channel))
        // A lambda, not a value, so every use fetches the toggles anew after the last change has
        // recomposed them.
        val toggles = { onAllNodes(isToggleable()).fetchSemanticsNodes() }
        // Reads the toggle's ToggleableState and compares its enum name, so an indeterminate
        // toggle counts as off.
        val on = { index: Int -> toggles()[index].config[SemanticsProperties.ToggleableState].name == "On" }
        // Each change is saved from the model the screen shows, so the next click waits for the screen to show it.
        click(toggles()[0])
        // The first toggle maps to installAutomatically; the wait checks both the saved model and
        // the drawn toggle before the next change.
        waitFor { local("quill-editor")?.settings?.installAutomatically == true && on(0) }
        onNodeWithText("BETA").performSemanticsAction(SemanticsActions.OnClick)
        // BETA has to be saved as the filter quality and also shown as the selected choice.
        waitFor { local("quill-editor")?.settings?.filter?.quality?.name == "BETA" && onAllNodes(isSelected() and hasText("BETA")).fetchSemanticsNodes().isNotEmpty() }
        click(toggles()[1])
        // The second toggle pins the major version, saved as "1" for a tool installed at build
        // 1.0.100.
        waitFor { local("quill-editor")?.settings?.filter?.majorVersion?.name == "1" && on(1) }
        click(toggles()[2])
        // The third toggle turns enabled off, so both the model and the toggle read false.
        waitFor { local("quill-editor")?.settings?.enabled == false && !on(2) }
        // The first node that accepts text input is taken as the name field.
        val name = onAllNodes(hasSetTextAction())[0]
        val xmx = onNodeWithContentDescription("xmx")
        // an invalid max heap is refused, a valid one saved
        xmx.performSemanticsAction(SemanticsActions.RequestFocus)
        // The value is replaced while the field is focused, and focus then moves to the other
        // field; the waits below only expect a value to be saved after that move.
        xmx.performTextReplacement("lots")
        name.performSemanticsAction(SemanticsActions.RequestFocus)
        name.performTextReplacement("My Quill")
        xmx.performSemanticsAction(SemanticsActions.RequestFocus)
        waitFor { local("quill-editor")?.settings?.customName == "My Quill" }
        // The name was saved in the same round, so the heap value has been handled too, and it
        // stayed unset.
        assertEquals(null, local("quill-editor")?.settingsModel?.intellijSettings?.xmx)
        xmx.performTextReplacement("2048")
        // Moving focus away again makes the valid value be saved.
        name.performSemanticsAction(SemanticsActions.RequestFocus)
        waitFor { local("quill-editor")?.settingsModel?.intellijSettings?.xmx == "2048" }

        // Going back and navigating to the same screen again composes it from the saved model, so
        // the checks below read what was stored, not the state left in the fields.
        navigator.back()
        waitForIdle()
        navigator.navigate(Screen.InstalledToolSettings(channel))
        waitForIdle()
        // Expected: installAutomatically on, major version pinned on and enabled off, as set
        // above.
        assertEquals(listOf(true, true, false), listOf(0, 1, 2).map(on))
        onNode(hasSetTextAction() and hasText("My Quill")).assertExists()
        onNodeWithText("2048").assertExists()
    }

    @Test
    fun updatesFromTheSettingsFooter() = runComposeUiTest {
        // 1.0.100 is older than the newest build in the feed, so the settings footer offers an
        // update.
        install("quill-editor", "1.0.100")
        open(Screen.InstalledToolSettings(ApplicationIdAndChannel("quill-editor", "0")))
        // The leftmost footer button is clicked, and the wait expects the tool to end at build
        // 1.1.200.
        click(footerButtons()[0])
        waitFor { local("quill-editor")?.feedItem?.build == "1.1.200" }
    }

    @Test
    fun skipsAndUpdatesFromWhatsNewOfAnInstalledTool() = runComposeUiTest {
        install("quill-editor", "1.0.100")
        // Installing the same build twice leaves copies in channels "0" and "1", and the second
        // half of the test updates channel "1".
        install("quill-editor", "1.0.100")
        // An older build has a default update, which the What's new page describes.
        val update = local("quill-editor")!!.defaultUpdate!!.feedItem
        open(Screen.WhatsNewInInstalledTool(update, ApplicationIdAndChannel("quill-editor", "0")))
        onNodeWithText("Split view", substring = true).assertExists()
        // The second footer button skips the update; the assert after the wait shows the page
        // stays open.
        click(footerButtons()[1])
        waitFor { local("quill-editor")?.skippedUpdate != null }
        assertTrue(navigator.current.value is Screen.WhatsNewInInstalledTool)

        navigator.back()
        // The skipped update belongs to channel "0", so channel "1" is used to test the update
        // button.
        navigator.navigate(Screen.WhatsNewInInstalledTool(update, ApplicationIdAndChannel("quill-editor", "1")))
        waitForIdle()
        click(footerButtons()[0])
        // After the update the page is left and channel "1" holds the new build.
        waitFor { navigator.current.value !is Screen.WhatsNewInInstalledTool && local("quill-editor", "1")?.feedItem?.build == "1.1.200" }
    }

    @Test
    fun leavesWhatsNewWhenTheToolIsGone() = runComposeUiTest {
        install("quill-editor", "1.0.100")
        open(Screen.WhatsNewInInstalledTool(local("quill-editor")!!.defaultUpdate!!.feedItem, ApplicationIdAndChannel("quill-editor", "0")))
        // Uninstalling removes the tool the open page belongs to, and the wait expects the
        // navigator to go to Main.
        runBlocking { apps.uninstallApplication("quill-editor", "0") }
        waitFor { navigator.current.value == Screen.Main }
    }

    @Test
    fun installsAnAvailableToolAndAnotherVersion() = runComposeUiTest {
        open(Screen.AvailableTool("tern-shell", "Tern Shell"))
        onNodeWithText("A terminal with tabs", substring = true).assertExists()
        // The rightmost footer button installs the latest build, 10.4, into channel "0".
        click(footerButtons().last())
        waitFor { local("tern-shell")?.feedItem?.build == "10.4" }

        // The second tab is the versions list; it has to be enabled once the tool is installed.
        onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab))[1].assertIsEnabled().performSemanticsAction(SemanticsActions.OnClick)
        // Versions are found by a description of name, version and build in brackets; 9.10 goes to
        // channel "1" because channel "0" already holds 10.4.
        onNodeWithContentDescription("Tern Shell 0.9 (9.10)").performSemanticsAction(SemanticsActions.OnClick)
        waitFor { local("tern-shell", "1")?.feedItem?.build == "9.10" }

        // ToolVersions is opened directly for a tool that is not installed, to install an older
        // build from the list.
        navigator.navigate(Screen.ToolVersions("quill-editor", "Quill Editor"))
        waitForIdle()
        onNodeWithContentDescription("Quill Editor 1.0 (1.0.100)").performSemanticsAction(SemanticsActions.OnClick)
        waitFor { local("quill-editor")?.feedItem?.build == "1.0.100" }
    }

    @Test
    fun installsFromWhatsNewOfAnAvailableTool() = runComposeUiTest {
        open(Screen.AvailableTool("quill-editor", "Quill Editor"))
        // Follows the link from the overview into the available tool's What's new page.
        onNodeWithText("What's new").performSemanticsAction(SemanticsActions.OnClick)
        waitForIdle()
        onNodeWithText("Spell checking", substring = true).assertExists()
        click(footerButtons().last())
        // The rightmost footer button installs the newest build, 1.2.15.
        waitFor { local("quill-editor")?.feedItem?.build == "1.2.15" }
    }

    @Test
    fun updatesTheAppFromItsWhatsNew() = runComposeUiTest {
        // The update manager checks the feed by itself once built, so the test waits for it to
        // report an update before opening the page.
        waitFor { updates.status.value.updateAvailable }
        open(Screen.WhatsNewInApp(updates.status.value))
        onNodeWithText("rolled back", substring = true).assertExists()
        // The last button on the page starts the app update.
        click(onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)).fetchSemanticsNodes().last())
        // Done once the archive sits in the updates folder and the manager no longer reports a
        // running update.
        waitFor { File(dataDir, "updates/1.1.100.zip").isFile && !updates.status.value.updateRunning }
    }

    @Test
    fun showsWhatsNewOfTheCurrentAppAndItsPreview() = runComposeUiTest {
        val status = UpdateInfo(currentFeedItem = ApplicationManagerModelRemoteFeedItem(whatsNew = "<p>Running now</p>"))
        // Swapped in before open, so the provider in setContent hands this object to the screens;
        // its update does nothing, so only the page content is tested.
        updates = object : UpdateManager {
            override val status = MutableStateFlow(status)
            override suspend fun update(force: Boolean) {}
        }
        open(Screen.WhatsNewInCurrentApp(status))
        onNodeWithText("Running now").assertExists()
        // The preview screen has to show the same whats-new text taken from the current feed item.
        navigator.navigate(Screen.TestWhatsNew())
        waitForIdle()
        onNodeWithText("Running now").assertExists()
    }

    @Test
    fun acceptsAndDeclinesALicenceAgreement() = runComposeUiTest {
        // Every license question from the manager opens the agreement screen for the tool it
        // concerns.
        apps.askToAcceptLicenseAgreement { navigator.navigate(Screen.LicenseAgreement(it)) }
        open(Screen.AvailableTool("forge-ide", "Forge IDE"))
        // The install waits for the answer, so it runs in another coroutine while the test thread
        // stays free to click.
        val declined = GlobalScope.launch { apps.installApplication("forge-ide", "242.300") }
        waitFor { navigator.current.value is Screen.LicenseAgreement }
        onNodeWithText("valid Forge Labs licence", substring = true).assertExists()
        onNodeWithText("Decline").performSemanticsAction(SemanticsActions.OnClick)
        // Declining completes the install call, returns to the tool page and leaves the tool
        // uninstalled.
        waitFor { declined.isCompleted }
        assertTrue(navigator.current.value is Screen.AvailableTool)
        assertEquals(null, local("forge-ide"))

        GlobalScope.launch { apps.installApplication("forge-ide", "242.300") }
        waitFor { navigator.current.value is Screen.LicenseAgreement }
        // Accepting lets the same install finish with build 242.300.
        onNodeWithText("Accept").performSemanticsAction(SemanticsActions.OnClick)
        waitFor { local("forge-ide")?.feedItem?.build == "242.300" }
    }

    @Test
    fun installsOrDismissesAProposedInstall() = runComposeUiTest {
        // The item is built by hand, so the proposal does not need the feed list.
        val proposed = RemoteFeedItem("quill-editor", "Quill Editor", "1.2", "1.2.15")
        open(Screen.ProposeInstall(proposed))
        onNodeWithText("A light text editor", substring = true).assertExists()
        onNodeWithText("Dismiss").performSemanticsAction(SemanticsActions.OnClick)
        waitForIdle()
        // Dismissing leaves the proposal for Main without installing.
        assertEquals(Screen.Main, navigator.current.value)

        navigator.navigate(Screen.ProposeInstall(proposed))
        waitForIdle()
        onNodeWithText("Install").performSemanticsAction(SemanticsActions.OnClick)
        // Installing returns to Main as well, while the install finishes.
        waitFor { local("quill-editor")?.feedItem?.build == "1.2.15" }
        assertEquals(Screen.Main, navigator.current.value)
    }

    @Test
    fun showsTheModalPageWhileTheInstallLocationMoves() = runComposeUiTest {
        val release = CompletableDeferred<Unit>()
        // The progress handler opens the modal page and suspends until release completes, so the
        // move stays paused while the page is checked.
        settings.onModalActionProgress { navigator.navigate(Screen.ModalAction(it)); release.await() }
        // When the move finishes, the modal page is left and the screen opened before it shows
        // again.
        settings.onModalActionFinished { navigator.back() }
        open(Screen.TestWhatsNew())
        val target = File(dataDir, "moved").path
        // Runs in another coroutine since the move stays suspended inside the progress handler
        // until release completes.
        GlobalScope.launch { apps.updateToolsInstallLocation(target) }
        waitFor { navigator.current.value is Screen.ModalAction }
        // The modal page shows the target folder as its message.
        onNodeWithText(target).assertExists()
        onNodeWithText(navigator.mainPageTab.name).assertDoesNotExist()
        // Releasing lets the move finish, which triggers the finished handler and its back
        // navigation.
        release.complete(Unit)
        waitFor { navigator.current.value is Screen.TestWhatsNew }
    }
}
