/*
 * Exercises the tools, proxy and internal sections of Settings and a failing install-location
 * move, each in its own SettingsEnv. The tools test first fills the env with real data: it points
 * the feed URL at a local FeedServer serving stub packages, then installs and updates one
 * application. It composes the screen only after that, then clears the old builds and download
 * cache and changes the tool settings. The other tests compose straight at a field and check
 * results through the settings manager, env.opened, the snackbar host and the navigator.
 */
package compose.views.settings

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.test.*
import com.jetbrains.toolbox.ModelUpdateReason
import com.jetbrains.toolbox.OS
import com.jetbrains.toolbox.datamodel.GraphicsApi
import com.jetbrains.toolbox.datamodel.ProxyType
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import navigation.Screen
import stubs.feed.FeedServer
import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertTrue

@OptIn(ExperimentalTestApi::class)
class SettingsSectionsTest {
    @Test
    fun toolsSectionChangesTheToolSettingsMovesToolsAndClearsDiskUsage() = SettingsEnv().use { env ->
        val feed = FeedServer(File("stubs/feed/packages"), 0).apply { start() }
        val moves = mutableListOf<String>()
        // Records each path reported by modal action progress; the move below must report exactly
        // one.
        env.settings.onModalActionProgress { moves += it }
        val location = File(env.dir, "tools").path
        val scripts = File(env.dir, "scripts").path
        try {
            runBlocking {
                env.settings.updateSettings { it.feedUrl = "${feed.url}/feed.json" }
                env.apps.scheduleApplicationsListRefresh(ModelUpdateReason.USER_REQUEST)
                env.apps.installApplication("quill-editor", "1.0.100")
                env.apps.updateApplication("quill-editor", env.apps.state.value.local.single().channelId)
                // The UI is composed only once old builds and download cache are both non-empty,
                // so the clearing actions have something to remove and their zero results are
                // meaningful.
                withTimeout(10_000) { env.disk.diskUsage.first { it.oldBuildsBytes > 0 && it.downloadCacheBytes > 0 } }
            }
            runComposeUiTest {
                setContent { env.Screen(field = Fields.ShellScripts) }
                onNodeWithText("Remove old builds").click()
                waitUntil(timeoutMillis = 5_000) { env.disk.diskUsage.value.oldBuildsBytes == 0L }
                blankLinks()[4].click() // clear the download cache
                waitUntil(timeoutMillis = 5_000) { env.disk.diskUsage.value.downloadCacheBytes == 0L }
                val switches = role(Role.Switch)
                // Indexes 3 and 4 follow appearance's three switches; on macOS the restart-dock
                // switch pushes shell scripts from 5 to 6.
                switches[3].click()
                switches[4].click()
                switches[if (OS.isMac()) 6 else 5].click()
                waitUntil { with(env.settings.settings) { tools.updateAllAutomatically && channelHistory == 1 && shellScripts.enabled } }
                // Input 0 is the hotkey field, so 1 is the install location, applied by the first
                // blank button.
                inputs()[1].performTextReplacement(location)
                blankButtons()[0].click()
                waitUntil(timeoutMillis = 5_000) { env.settings.settings.install_location == location }
                // The move reports the new location once and carries the installed application
                // into it.
                assertEquals(listOf(location), moves)
                assertTrue(File(location, "apps/quill-editor").isDirectory)
                // Input 2 is the shell-scripts location, applied by the third blank button.
                inputs()[2].performTextReplacement(scripts)
                blankButtons()[2].click()
                waitUntil { env.settings.settings.shellScripts.location == scripts }
            }
        } finally {
            // The feed server is stopped even when a wait or assertion fails.
            feed.stop()
        }
    }

    @Test
    fun proxySectionSetsTypeAddressCredentialsAndOpensTheSystemSettings() = SettingsEnv().use { env ->
        val themes = if (OS.isLinux()) 2 else 3
        runComposeUiTest {
            setContent { env.Screen(field = Fields.Proxy) }
            // Proxy-type radio buttons follow the theme ones in ProxyType order, so the ordinal
            // gives the offset past them.
            role(Role.RadioButton)[themes + ProxyType.SYSTEM.ordinal].click()
            waitUntil { blankLinks().fetchSemanticsNodes().size == 5 } // back, more, tools, proxy and its OS-settings link
            blankLinks()[4].click()
            // Only the OS-settings link has been clicked so far, so its marker is the single
            // entry.
            assertEquals(listOf("proxy settings"), env.opened)
            role(Role.RadioButton)[themes + ProxyType.AUTOMATIC.ordinal].click()
            waitUntil { inputs().fetchSemanticsNodes().size == 4 } // hotkey, configuration URL, user name, password
            // Each enter commits its text by moving focus to the next field, and the last one
            // returns focus to the URL input.
            inputs()[1].enter("http://127.0.0.1/proxy.pac", onNodeWithText("User name"))
            onNodeWithText("User name").enter("user", onNodeWithText("Password"))
            onNodeWithText("Password").enter("secret", inputs()[1])
            // Switching to HTTP keeps the configuration URL and credentials entered under
            // AUTOMATIC, as the combined check below shows.
            role(Role.RadioButton)[themes + ProxyType.HTTP.ordinal].click()
            waitUntil { inputs().fetchSemanticsNodes().size == 5 } // hotkey, host, port, user name, password
            inputs()[1].enter("proxy.local", inputs()[2])
            inputs()[2].enter("8080", inputs()[1])
            waitUntil {
                with(env.settings.settings.proxy) {
                    type == ProxyType.HTTP && configurationUrl == "http://127.0.0.1/proxy.pac" && auth.username == "user" &&
                        auth.password == "secret" && host == "proxy.local" && port == 8080
                }
            }
            // A port that is not a number is stored as 0.
            inputs()[2].enter("80a", inputs()[1])
            waitUntil { env.settings.settings.proxy.port == 0 }
        }
    }

    @Test
    fun internalSectionSetsGraphicsWindowModeBuildsAndRunsItsActions() = SettingsEnv { internal.enabled = true }.use { env ->
        runComposeUiTest {
            setContent { env.Screen(field = Fields.Proxy) }
            blankLinks().onLast().click()
            // Clicking Default and then Software leaves graphicsApi at Software.
            onNodeWithText(GraphicsApi.Default.name).click()
            onNodeWithText(GraphicsApi.Software.name).click()
            val switches = role(Role.Switch)
            (3..5).forEach { switches[it].click() }
            waitUntil {
                with(env.settings.settings) {
                    internal.graphicsApi == GraphicsApi.Software && ui.windowMode && internal.showInstalledBuild &&
                        internal.showManuallyInstalledBuild
                }
            }
            blankLinks()[blankLinks().fetchSemanticsNodes().size - 2].click() // open the event log
            // The event log is events.jsonl in the data folder, handed to the OS stub as a path.
            waitUntil { env.opened == listOf(File(env.dir, "events.jsonl").path) }
            blankLinks().onLast().click() // send statistics now
            // Sending statistics reports success through the env's snackbar host.
            waitUntil { env.snackbarHost.currentSnackbarData?.message == "Statistics sent" }
            // The last blank button leads to the TestWhatsNew screen.
            blankButtons().onLast().click()
            assertIs<Screen.TestWhatsNew>(env.navigator.current.value)
            onNodeWithText("Kitchen sink").click()
            assertIs<Screen.KitchenSink>(env.navigator.current.value)
        }
    }

    @Test
    fun anInstallLocationThatCannotBeCreatedIsNotTaken() = SettingsEnv().use { env ->
        val finished = mutableListOf<Unit>()
        env.settings.onModalActionFinished { finished += it }
        // A plain file stands where a folder is needed, so a path below it cannot be created as a
        // directory.
        val file = File(env.dir, "file").apply { writeText("") }
        runComposeUiTest {
            setContent { env.Screen(field = Fields.ShellScripts) }
            inputs()[1].performTextReplacement(File(file, "tools").path)
            blankButtons()[0].click()
            waitUntil(timeoutMillis = 5_000) { finished.isNotEmpty() }
            // The install location keeps its earlier null value after the failed move.
            assertEquals(null, env.settings.settings.install_location)
        }
    }
}
