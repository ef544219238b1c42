/*
 * Composes ToolsList inside the composition locals that Main supplies. Behind it are a real
 * application manager installing from a local feed server, plus real storage and statistics
 * managers, all over one temporary directory. TestWindow keeps registered shortcuts so press can
 * invoke them. RecordingOs lists every path or URL handed to the system. The snackbar manager
 * records each request and always answers true, so every confirmation is approved. Tests install
 * tools, may rewrite the model that show displays, then click rows, buttons and menu items and
 * wait for effects in the model, the launch logs or the stored settings.
 */
package components

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.nativeKeyCode
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.runComposeUiTest
import com.jetbrains.toolbox.ActionProgress
import com.jetbrains.toolbox.AppHttpClient
import com.jetbrains.toolbox.ApplicationManagerImpl
import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.ModelUpdateReason
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.SettingsManagerImpl
import com.jetbrains.toolbox.SnackbarInfo
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel as Local
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem as Item
import com.jetbrains.toolbox.datamodel.ChannelSettings
import com.jetbrains.toolbox.datamodel.LicenseState
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalApplicationWindow
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalSettingsManager
import com.jetbrains.toolbox.demo.LocalSnackbarManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.demo.LocalStorageManager
import com.jetbrains.toolbox.i18n.getI18n
import com.jetbrains.toolbox.manager.SnackbarManager
import com.jetbrains.toolbox.manager.StatisticsManagerImpl
import com.jetbrains.toolbox.manager.StorageManagerImpl
import compose.AppSettings
import compose.ApplicationWindow
import compose.Shortcut
import compose.jewel.Cursor
import compose.navigation.DragDown
import compose.navigation.Hotkey
import compose.navigation.hideAvailableTools
import compose.navigation.updateAll
import kotlinx.coroutines.runBlocking
import navigation.LocalNavigator
import navigation.NavigatorImpl
import navigation.Screen
import stubs.feed.FeedServer
import java.awt.Frame
import java.io.File
import java.nio.file.Files
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs

/** Keeps the shortcuts the list registers, so a test can "press" them. */
private class TestWindow : ApplicationWindow {
    /**
     * The list adds and removes entries as it registers hotkeys; press uses the last matching
     * entry, so the newest registration wins.
     */
    val shortcuts = mutableListOf<Shortcut>()
    override val window: Frame? = null
    override val handle = 0L
    override fun setCursor(cursor: Cursor, token: Int) = Unit
    override fun revertCursor(token: Int) = Unit
    /**
     * Runs the action at once; there is no focus to keep.
     */
    override fun preventWindowFocusLoss(action: () -> Unit) = action()
    /**
     * Returns the new shortcut, so the caller can pass it to removeShortcut later.
     */
    override fun addShortcut(hotkey: Hotkey, onPreviewEvent: Boolean, action: () -> Unit) =
        Shortcut(hotkey, onPreviewEvent, action).also { shortcuts += it }
    override fun removeShortcut(shortcut: Shortcut) {
        shortcuts -= shortcut
    }
    override var defaultKeyDownAction: ((KeyEvent) -> Boolean)? = null
}

/** Records what is handed to the system instead of starting programs. */
private class RecordingOs : OSIntegrationManager {
    /**
     * Kept in call order, mixing folder paths and URLs, so tests can assert the exact sequence.
     */
    val opened = mutableListOf<String>()
    override val fileManagerName = ""
    override fun openUrl(url: String) {
        opened += url
    }
    override fun openPath(path: String) {
        opened += path
    }
    override fun setToClipboard(text: String) = Unit
    override fun openSystemProxySettings() = Unit
    override suspend fun openLogFile() = Unit
}

@OptIn(ExperimentalTestApi::class)
class ToolsListTest {
    private val dataDir = Files.createTempDirectory("tools-list").toFile()
    private val feed = FeedServer(File("stubs/feed/packages"), 0).apply { start() }
    /**
     * Every manager shares dataDir, so a new StorageManagerImpl(dataDir) inside a test reads what
     * the list has stored.
     */
    private val settingsManager = SettingsManagerImpl(dataDir)
    private val os = RecordingOs()
    private val apps = ApplicationManagerImpl(settingsManager, os, AppHttpClient(settingsManager), dataDir)
    private val storageManager = StorageManagerImpl(dataDir)
    private val stats = StatisticsManagerImpl(settingsManager, os, dataDir)
    /**
     * Every snackbar request, in order; showSnackbar answers true, so every confirmation is
     * accepted.
     */
    private val snackbars = mutableListOf<SnackbarInfo>()
    private val snackbarManager = object : SnackbarManager {
        override suspend fun showSnackbar(info: SnackbarInfo) = true.also { snackbars += info }
    }
    private val window = TestWindow()
    private val navigator = NavigatorImpl(storageManager = storageManager)
    /**
     * The search text; tests change it while the list is shown, and the list recomposes.
     */
    private val filter = mutableStateOf("")

    init {
        // Points settings at the local feed and loads the remote list before any test, so install
        // can find builds by type and build.
        runBlocking {
            settingsManager.updateSettings { it.feedUrl = "${feed.url}/feed.json" }
            apps.scheduleApplicationsListRefresh(ModelUpdateReason.USER_REQUEST)
        }
    }

    @AfterTest
    fun cleanUp() {
        feed.stop()
        dataDir.deleteRecursively()
    }

    /** Shows the Tools tab as Main composes it, over the live model changed by [model]. */
    private fun ComposeUiTest.show(model: (ModelJson) -> ModelJson = { it }) = setContent {
        CompositionLocalProvider(
            LocalApplicationManager provides apps,
            LocalSettingsManager provides settingsManager,
            LocalStorageManager provides storageManager,
            LocalStatisticsManager provides stats,
            LocalSnackbarManager provides snackbarManager,
            LocalOsIntegration provides os,
            LocalI18n provides getI18n(),
            LocalApplicationWindow provides window,
            AppSettings provides settingsManager.settings,
            LocalNavigator provides navigator,
        ) {
            // Collecting the state recomposes the list on every model change, and model is applied
            // after collection, so a test's rewrite holds for every update.
            ToolsList(model(apps.state.collectAsState().value), filter.value)
        }
    }

    private fun install(type: String, build: String) = runBlocking { apps.installApplication(type, build) }

    /**
     * single throws unless exactly one local entry has that application type.
     */
    private fun local(type: String) = apps.state.value.local.single { it.feedItem.applicationType == type }

    /**
     * Reads launches.log in the tool's install folder as lines; a missing file gives an empty
     * list, meaning no launch yet.
     */
    private fun launches(type: String) = File(local(type).fullPath, "launches.log").takeIf { it.isFile }?.readLines().orEmpty()

    /**
     * runOnIdle waits for idle and then runs the newest shortcut for the hotkey on the UI thread;
     * last throws if the list registered none.
     */
    private fun ComposeUiTest.press(hotkey: Hotkey) = runOnIdle { window.shortcuts.last { it.hotkey == hotkey }.action() }

    /**
     * Shortcuts are matched by the key's native key code.
     */
    private fun ComposeUiTest.press(key: Key) = press(Hotkey(key.nativeKeyCode))

    /** The clickable elements of [tool]'s row but its menu (whose anchor's test tag is blank), the rightmost first. */
    private fun ComposeUiTest.buttonOf(tool: String, rank: Int = 0): SemanticsNodeInteraction {
        val nodes = onAllNodes(hasClickAction() and hasAnyAncestor(hasTestTag(tool)) and !hasTestTag(""))
        // Sorts the matches by left edge, largest first, and keeps each node's index in the
        // original collection. For example, left edges 10, 300 and 250 give the order 1, 2, 0, so
        // rank 0 picks the node at index 1.
        return nodes[nodes.fetchSemanticsNodes().withIndex().sortedByDescending { it.value.boundsInRoot.left }[rank].index]
    }

    /** Opens [tool]'s menu and picks its [index]th enabled item (counted from the end if negative). */
    private fun ComposeUiTest.pick(tool: String, index: Int) {
        // The anchor is the node with a blank tag under the row; the menu's items live in a popup,
        // so they are found through isPopup and not under the row.
        onNode(hasTestTag("") and hasAnyAncestor(hasTestTag(tool))).performClick()
        val items = onAllNodes(hasClickAction() and isEnabled() and hasAnyAncestor(isPopup()))
        // For example, with five enabled items, index -1 becomes 5 + -1 = 4, the last item.
        items[if (index < 0) items.fetchSemanticsNodes().size + index else index].performClick()
    }

    /**
     * Ten seconds instead of waitUntil's one-second default, for model changes caused by installs,
     * updates and launches.
     */
    private fun ComposeUiTest.await(condition: () -> Boolean) = waitUntil(timeoutMillis = 10_000, condition = condition)

    /**
     * The top edge of a row's tagged node, used to compare the order on screen.
     */
    private fun ComposeUiTest.top(tool: String) = onNodeWithTag(tool).fetchSemanticsNode().boundsInRoot.top

    private fun ComposeUiTest.row(tool: String): SemanticsNodeInteraction = onNodeWithTag(tool)

    @Test
    fun availableToolsInstallOpenTheirOverviewAndHideByHotkey() = runComposeUiTest {
        show()
        // The rightmost button in an available tool's row installs it.
        buttonOf("Tern Shell").performClick()
        await { apps.state.value.local.any { it.isInstalled && it.progress == null } }
        assertEquals("10.4", local("tern-shell").feedItem.build)
        await { onAllNodes(hasTestTag("Tern Shell")).fetchSemanticsNodes().size == 1 } // left the available section

        // Clicking an available tool's row opens its overview screen.
        row("Forge IDE").performClick()
        assertIs<Screen.AvailableTool>(navigator.current.value)

        // The hotkey toggles: the first press hides available tools and stores
        // displayAvailableTools as false, and the second press shows them again.
        press(hideAvailableTools)
        await { onAllNodes(hasTestTag("Forge IDE")).fetchSemanticsNodes().isEmpty() }
        assertEquals(false, StorageManagerImpl(dataDir).storage.displayAvailableTools)
        press(hideAvailableTools)
        row("Forge IDE").assertExists()
    }

    @Test
    fun installedToolsLaunchByClickOrChildItemShowWhatsNewAndUpdateOneOrAll() = runComposeUiTest {
        install("tern-shell", "10.4")
        install("quill-editor", "1.0.100")
        install("forge-ide", "241.500")
        show()
        row("Tern Shell").performClick()
        // A plain row click launches the tool itself, which logs an empty line.
        await { launches("tern-shell") == listOf("") }
        row("Forge Profiler").performClick() // a tool the build bundles, started through its launcher
        await { launches("forge-ide") == listOf("forge-profiler") }
        // Removed so that only the other two tools count in the update checks below.
        runBlocking { apps.uninstallApplication("forge-ide", local("forge-ide").channelId) }

        buttonOf("Quill Editor", 1).performClick() // what's new in the update
        // The screen carries the update's build, 1.1.200, not the installed 1.0.100.
        assertEquals("1.1.200", assertIs<Screen.WhatsNewInInstalledTool>(navigator.current.value).toolVersion.build)
        // The rightmost button takes the update.
        buttonOf("Quill Editor").performClick()
        await { local("quill-editor").feedItem.build == "1.1.200" }
        // Downgrading tern-shell and installing quill-editor 1.0.100 a second time leave two
        // entries with a default update for updateAll to take.
        runBlocking { apps.downgradeApplication("tern-shell", local("tern-shell").channelId) }
        runBlocking { apps.installApplication("quill-editor", "1.0.100") }
        await { apps.state.value.local.count { it.defaultUpdate != null } == 2 }
        press(updateAll)
        // Done once no tool has a pending update or a running progress.
        await { apps.state.value.local.count { it.defaultUpdate != null || it.progress != null } == 0 }
        // The sorted builds are the two quill-editor entries at 1.1.200 and tern-shell back at
        // 10.4; 10.4 sorts last as a string because '.' comes before '0'.
        assertEquals(listOf("1.1.200", "1.1.200", "10.4"), apps.state.value.local.map { it.feedItem.build }.sorted())
    }

    @Test
    fun keyboardSelectionStopsAtTheEndsAndDragHotkeysSaveTheOrder() = runComposeUiTest {
        install("tern-shell", "10.4")
        install("quill-editor", "1.1.200")
        show()
        // Names the two tools by their order on screen, whatever order the list uses.
        val (first, second) = listOf("tern-shell", "quill-editor").sortedBy { top(local(it).feedItem.name) }
        // A tool counts as selected when its row holds the node matched here, searched in the
        // unmerged tree.
        fun selected() = listOf(first, second).filter {
            onAllNodes(hasContentDescription("") and hasAnyAncestor(hasTestTag(local(it).feedItem.name)), true)
                .fetchSemanticsNodes().isNotEmpty()
        }
        // Three presses of Down with two rows stop at the second row; the selection does not wrap
        // or run past the end.
        repeat(3) { press(Key.DirectionDown) }
        await { selected() == listOf(second) }
        press(Key.MoveHome)
        await { selected() == listOf(first) }
        // Up from the first row clears the selection instead of wrapping to the last.
        press(Key.DirectionUp)
        await { selected().isEmpty() }
        // PageDown and PageUp jump to the last row and the first row.
        press(Key.PageDown)
        await { selected() == listOf(second) }
        press(Key.PageUp)
        await { selected() == listOf(first) }

        // DragDown moves the selected tool below the other one, and the new order is stored as
        // toolsOrder, keyed by application id and channel.
        press(DragDown)
        await { top(local(second).feedItem.name) < top(local(first).feedItem.name) }
        val order = listOf(second, first).map { ApplicationIdAndChannel(it, local(it).channelId) }
        await { StorageManagerImpl(dataDir).storage.toolsOrder == order }
        assertEquals(listOf(first), selected()) // the moved tool stays selected
        // Enter launches the selected tool, the one that was first before the move.
        press(Key.Enter)
        await { launches(first).size == 1 }
    }

    @Test
    fun installedToolMenuItemsWithBlankIdsEachDoTheirOwnJob() = runComposeUiTest {
        install("quill-editor", "1.0.100")
        install("tern-shell", "10.4")
        // Read inside show's model rewrite, so changing it recomposes the menu with a different
        // set of items.
        val licence = mutableStateOf(LicenseState.NOT_REQUIRED)
        // Every local entry gets this licence state, whatever the manager reports.
        show { m -> m.copy(local = m.local.map { it.copy(license = Local.License(licence.value)) }) }
        // Indices count only enabled popup items, so index 2 means update, rollback, skip, take
        // the skipped update or downgrade, depending on the tool's state.
        pick("Quill Editor", 0)
        assertIs<Screen.InstalledToolSettings>(navigator.current.value)
        pick("Quill Editor", 1)
        assertIs<Screen.ToolVersions>(navigator.current.value)
        pick("Quill Editor", 2) // update
        await { local("quill-editor").feedItem.build == "1.1.200" }
        pick("Quill Editor", 2) // rollback
        await { local("quill-editor").feedItem.build == "1.0.100" }
        // Without a licence, the update offer at index 2 becomes skipping the update.
        licence.value = LicenseState.NO_LICENSE
        pick("Quill Editor", 2) // skip the update
        await { local("quill-editor").skippedUpdate != null }
        pick("Quill Editor", 2) // take the skipped update
        await { local("quill-editor").feedItem.build == "1.1.200" }
        pick("Tern Shell", 2) // downgrade
        // Downgrading from 10.4 goes to the feed's earlier build, 9.10.
        await { local("tern-shell").feedItem.build == "9.10" }
        pick("Tern Shell", -1) // uninstall
        await { apps.state.value.local.none { it.feedItem.applicationType == "tern-shell" } }
        // Uninstalling asked for confirmation through exactly one snackbar, which the test manager
        // approved.
        assertEquals(SnackbarInfo.confirmUninstall("Tern Shell"), snackbars.single())
    }

    @Test
    fun manuallyInstalledAndOnlineSectionsToggleAndActOnTheirTools() = runComposeUiTest {
        val byHand = File(dataDir, "apps/quill-editor/by-hand").path // a build unpacked there by hand
        File("stubs/feed/packages/quill-editor/builds/1.0.100").copyRecursively(File(byHand))
        // An empty build installs lumen-docs into the online section, as online.single() below
        // shows.
        install("lumen-docs", "")
        // Both sections start collapsed, so the test can check that clicking their headers expands
        // them and stores the choice.
        runBlocking { storageManager.update { it.displayManuallyInstalledTools = false; it.displayOnlineTools = false } }
        show { m -> m.copy(remote = emptyList()) }
        // Each collapsed header shows its tool count, which is 1 here, and index 0 takes the first
        // match.
        onAllNodes(hasText("1") and hasClickAction())[0].performClick() // the manually installed section's header
        row("Quill Editor").assertExists()
        assertEquals(true, StorageManagerImpl(dataDir).storage.displayManuallyInstalledTools)
        pick("Quill Editor", 1) // show in the file manager
        // The file manager is sent the build folder itself.
        await { os.opened == listOf(byHand) }
        pick("Quill Editor", 2) // uninstall, after confirmation
        await { apps.state.value.manual.isEmpty() }
        assertEquals(listOf(SnackbarInfo.confirmUninstall("Quill Editor")), snackbars)

        onNodeWithText("1").performClick() // the online section's header
        row("Lumen Docs").performClick()
        buttonOf("Lumen Docs").performSemanticsAction(SemanticsActions.OnClick) // its homepage link, with a hidden label
        val home = apps.state.value.online.single().feedItem.homeUrl
        // The system calls, in order: the folder, then the homepage from the row click, then the
        // homepage again from the link button.
        assertEquals(listOf(byHand, home, home), os.opened)
        assertEquals(true, StorageManagerImpl(dataDir).storage.displayOnlineTools)
        pick("Lumen Docs", 0) // remove, after confirmation
        await { apps.state.value.online.isEmpty() }
        // Removing an online tool is confirmed through its own kind of snackbar.
        assertEquals(SnackbarInfo.confirmRemoval("Lumen Docs"), snackbars.last())
    }

    @Test
    fun searchFiltersEverySectionAndShowsHiddenSectionsThatMatch() = runComposeUiTest {
        // Available tools are hidden, yet a search match must still show them.
        runBlocking { storageManager.update { it.displayAvailableTools = false } }
        fun local(name: String, build: String, customName: String? = null) =
            Local(Item(applicationType = name, name = name, version = "1.0", build = build), "0", settings = ChannelSettings(customName))
        // Alpha is both installed and available; its installed copy is tagged "My Term".
        val model = ModelJson(
            local = listOf(local("Alpha", "11.2", "My Term"), local("Beta", "22.3")),
            remote = listOf("Alpha", "Gamma").map { ApplicationManagerModelRemoteEntryModel(Item(applicationType = it, name = it)) },
            online = listOf(local("Delta", "")),
        )
        show { model }
        // Tags are checked in this fixed order, so results follow it and not the position on
        // screen.
        fun shown() = listOf("My Term", "Beta", "Gamma", "Delta").filter { onAllNodes(hasTestTag(it)).fetchSemanticsNodes().isNotEmpty() }
        // While the filter is empty, Gamma stays hidden with the available section.
        assertEquals(listOf("My Term", "Beta", "Delta"), shown())
        // Matching ignores case and uses the custom name: "my te" finds "My Term".
        filter.value = "my te"
        await { shown() == listOf("My Term") }
        // A build number matches too.
        filter.value = "22.3"
        await { shown() == listOf("Beta") }
        filter.value = "gam"
        await { shown() == listOf("Gamma") } // though the available section is hidden
        filter.value = "zzz"
        await { shown().isEmpty() }
    }

    @Test
    fun progressBarFollowsTheTaskAndCancels() = runComposeUiTest {
        var cancelled = false
        // A cancelable progress whose onCancel records that cancel was pressed.
        val progress = ActionProgress("Downloading", isCancelable = true, onCancel = { cancelled = true })
        show { ModelJson(local = listOf(Local(Item(applicationType = "a", name = "Alpha"), "0", isInstalled = true, progress = progress))) }
        onNodeWithText("Downloading", useUnmergedTree = true).assertExists()
        // update sets the fraction to one half and changes the text shown in the row.
        runBlocking { progress.update(0.5f, "Unpacking") }
        await { onAllNodes(hasText("Unpacking"), true).fetchSemanticsNodes().isNotEmpty() }
        buttonOf("Alpha").performSemanticsAction(SemanticsActions.OnClick) // its label is hidden, so it has no size
        // The click must reach onCancel.
        await { cancelled }
    }
}
