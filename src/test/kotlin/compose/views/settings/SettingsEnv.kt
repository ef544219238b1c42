/*
 * Builds a test harness for the settings UI. One SettingsEnv holds real settings, OS, statistics,
 * application, disk-usage, account, navigation and snackbar managers over one temporary folder.
 * Provide publishes them as composition locals, so a test can compose Settings and then read the
 * managers' state. The OS manager delegates to the real one except for calls that open something,
 * which are recorded in opened instead. Tests create an env and compose inside use; close cancels
 * background work and deletes the folder. The top-level matchers and helpers find and drive nodes
 * by role, blank label and text.
 */
package compose.views.settings

import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.*
import com.jetbrains.toolbox.AppHttpClient
import com.jetbrains.toolbox.ApplicationDiskUsageImpl
import com.jetbrains.toolbox.ApplicationManagerImpl
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.OSIntegrationManagerImpl
import com.jetbrains.toolbox.SettingsManagerImpl
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.accounts.AccountManagerImpl
import com.jetbrains.toolbox.datamodel.SelfSettings
import com.jetbrains.toolbox.demo.*
import com.jetbrains.toolbox.i18n.getI18n
import com.jetbrains.toolbox.manager.StatisticsManagerImpl
import com.jetbrains.toolbox.manager.StorageManagerImpl
import compose.AppSettings
import compose.ApplicationWindow
import compose.SnackbarManagerImpl
import jewel.JewelTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import navigation.LocalNavigator
import navigation.NavigatorImpl
import navigation.Screen
import stubs.analytics.AnalyticsReceiver
import java.io.File
import java.lang.reflect.Proxy
import java.nio.file.Files
import java.util.Collections

/** The real managers over a temporary data folder, and the settings screen as the window composes it. */
class SettingsEnv(init: SelfSettings.() -> Unit = {}) : AutoCloseable {
    val dir: File = Files.createTempDirectory("settings-screen").toFile()
    // The init block is applied through updateSettings and awaited by runBlocking before any other
    // manager is built on top of settings.
    val settings = SettingsManagerImpl(dir).also { runBlocking { it.updateSettings(init) } }
    /** What was handed to the OS: URLs, paths, "proxy settings". */
    val opened: MutableList<String> = Collections.synchronizedList(mutableListOf())
    // The autostart folder sits inside dir, so start-at-login entries land where tests can inspect
    // them and close removes them.
    private val realOs = OSIntegrationManagerImpl(settings, dir, File(dir, "autostart"))
    // Every other OSIntegrationManager call reaches the real implementation; these four only
    // append a URL, a path or a marker to opened.
    val os = object : OSIntegrationManager by realOs {
        override fun openUrl(url: String) { opened += url }
        override fun openPath(path: String) { opened += path }
        override fun openSystemProxySettings() { opened += "proxy settings" }
        override suspend fun openLogFile() { opened += "log" }
    }
    val statistics = StatisticsManagerImpl(settings, os, dir, AnalyticsReceiver(File(dir, "received.jsonl")))
    val apps = ApplicationManagerImpl(settings, os, AppHttpClient(settings), dir)
    // The IO dispatcher with its own Job gives disk usage a background scope that close can
    // cancel.
    private val scope = CoroutineScope(Dispatchers.IO + Job())
    val disk = ApplicationDiskUsageImpl(apps, scope)
    val accounts = AccountManagerImpl()
    val navigator = NavigatorImpl(Screen.Settings(), StorageManagerImpl(dir))
    val snackbarHost = SnackbarHostState()
    // connect binds the manager to snackbarHost, which tests read to see which message is shown.
    private val snackbars = SnackbarManagerImpl(statistics).apply { connect(snackbarHost) }
    // Methods returning a primitive boolean get false because null cannot be unboxed into one;
    // every other method gets null.
    private val window = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ApplicationWindow::class.java)) { _, method, _ ->
        if (method.returnType == Boolean::class.javaPrimitiveType) false else null
    }
        as ApplicationWindow

    @Composable
    fun Screen(updates: UpdateInfo = UpdateInfo(current = "1.0.0"), field: Fields? = null) = Provide { Settings(updates, field) }

    @Composable
    fun Provide(content: @Composable () -> Unit) {
        // current starts from the settings at first composition and takes the new value (second of
        // the pair) on each change, so readers of AppSettings recompose.
        var current by remember { mutableStateOf(settings.settings) }
        // Keyed on Unit, the subscription opens once when Provide enters composition and is closed
        // when it leaves.
        DisposableEffect(Unit) {
            val subscription = settings.settingsChanged { current = it.second }
            onDispose { subscription.close() }
        }
        CompositionLocalProvider(
            LocalApplicationWindow provides window, LocalNavigator provides navigator, AppSettings provides current,
            LocalSettingsManager provides settings, LocalOsIntegration provides os, LocalStatisticsManager provides statistics,
            LocalApplicationManager provides apps, LocalDiskUsage provides disk, LocalAccountManager provides accounts,
            LocalSnackbarManager provides snackbars, LocalI18n provides getI18n(),
        ) {
            JewelTheme(false, content)
        }
    }

    override fun close() {
        // The scope is cancelled first, so disk-usage work stops before the folder it measures is
        // deleted.
        scope.cancel()
        dir.deleteRecursively()
    }
}

/**
 * All nodes whose Role equals role, in tree order.
 */
fun SemanticsNodeInteractionsProvider.role(role: Role) = onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, role))

/**
 * A node with no Text property counts as blank through orEmpty, because all over an empty list is
 * true.
 */
private val blank = SemanticsMatcher("blank text") { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().all { it.isEmpty() } }
/**
 * A blank button is a Button-role node with blank text; the two helpers below split these by
 * whether a Shape is defined.
 */
private val button = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button) and blank

/** Buttons whose label is a hidden (blank) string, in screen order. */
fun SemanticsNodeInteractionsProvider.blankButtons() = onAllNodes(button and SemanticsMatcher.keyIsDefined(SemanticsProperties.Shape))

/** Links (and section headers) whose label is a hidden (blank) string, in screen order; [0] is the header's back link. */
fun SemanticsNodeInteractionsProvider.blankLinks() = onAllNodes(button and !SemanticsMatcher.keyIsDefined(SemanticsProperties.Shape))

fun SemanticsNodeInteractionsProvider.inputs() = onAllNodes(hasSetTextAction())

/**
 * Runs the OnClick semantics action directly instead of injecting a pointer click at the node's
 * position.
 */
fun SemanticsNodeInteraction.click(): SemanticsNodeInteraction = performSemanticsAction(SemanticsActions.OnClick)

/**
 * Returns false instead of throwing when nothing matches, so it works as a waitUntil condition.
 */
fun SemanticsNodeInteractionsProvider.exists(text: String) = onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

/** Types [text] into the field and moves the focus on, which commits it. */
fun SemanticsNodeInteraction.enter(text: String, next: SemanticsNodeInteraction) {
    performTextReplacement(text)
    // Requesting focus on next takes the focus away from this field.
    next.performSemanticsAction(SemanticsActions.RequestFocus)
}
