/*
 * Exercises ApplicationManagerImpl end to end against a local FeedServer serving packages from
 * stubs/feed/packages, with a temporary data directory per test and no OS integration. Each test
 * sets the feed URL and schedules a refresh, then drives install, launch, update, rollback,
 * uninstall, shell scripts, automatic updates, cancellation, licence prompts or disk usage. It
 * checks both manager.state and the files under the data directory. Launches are seen through a
 * launches.log file that gains one line per launch holding the launch argument, and awaitLines
 * polls it because launching does not block.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.ChannelSettings
import com.jetbrains.toolbox.datamodel.LicenseState
import com.jetbrains.toolbox.datamodel.OpenItem
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import stubs.feed.FeedServer
import java.io.File
import java.net.InetSocketAddress
import java.nio.file.Files
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

/** Does nothing; the tests here need no OS integration. */
internal object NoOsIntegration : OSIntegrationManager {
    override val fileManagerName = ""
    override fun openUrl(url: String) = Unit
    override fun openPath(path: String) = Unit
    override fun setToClipboard(text: String) = Unit
    override fun openSystemProxySettings() = Unit
    override suspend fun openLogFile() = Unit
}

/** Waits until the (asynchronously started) launcher has written [lines] lines to [file]. */
internal suspend fun awaitLines(file: File, lines: Int): List<String> = withTimeout(10_000) {
    // The file is re-read every 50 ms until it has at least the requested number of lines. After
    // 10 s withTimeout throws, so a launcher that never writes fails the test instead of hanging
    // it.
    while (!file.isFile || file.readLines().size < lines) delay(50)
    file.readLines()
}

class ApplicationManagerImplTest {
    private val dataDir = Files.createTempDirectory("apps-test").toFile()
    /**
     * Port 0 lets the feed server pick a free port. It starts during construction and is stopped
     * in cleanUp.
     */
    private val feed = FeedServer(File("stubs/feed/packages"), 0).apply { start() }
    private val settingsManager = SettingsManagerImpl(dataDir)
    private val manager = ApplicationManagerImpl(settingsManager, NoOsIntegration, AppHttpClient(settingsManager), dataDir)

    @AfterTest
    fun cleanUp() {
        feed.stop()
        dataDir.deleteRecursively()
    }

    /**
     * The feed URL is saved before the refresh is scheduled. Tests read manager.state straight
     * after this returns.
     */
    private suspend fun refresh(feedUrl: String = "${feed.url}/feed.json") {
        settingsManager.updateSettings { it.feedUrl = feedUrl }
        manager.scheduleApplicationsListRefresh(ModelUpdateReason.USER_REQUEST)
    }

    @Test
    fun installMakesALocalEntryAndUnpacksTheBuild() = runBlocking {
        refresh()
        manager.installApplication("quill-editor", "1.1.200")
        // single() also checks that exactly one local entry exists.
        val entry = manager.state.value.local.single()
        assertEquals("1.1.200", entry.feedItem.build)
        assertTrue(entry.isInstalled)
        assertNull(entry.progress)
        assertTrue(File(entry.fullPath, "bin/launch.sh").canExecute())
        // The remote catalogue entry lists the installed build, so the local and remote views
        // agree.
        assertEquals(listOf("1.1.200"), manager.state.value.remote.single { it.feedItem.applicationType == "quill-editor" }.installedBuilds)
    }

    @Test
    fun launchRunsTheLauncherWithTheToolOrTheProject() = runBlocking {
        refresh()
        manager.installApplication("tern-shell", "10.4")
        val entry = manager.state.value.local.single()
        val log = File(entry.fullPath, "launches.log")
        manager.activateApplication("tern-shell", entry.channelId, null)
        // A launch with no project writes an empty line, and opening a project adds a line with
        // its path.
        assertEquals(listOf(""), awaitLines(log, 1))
        val project = File(dataDir, "project").apply { mkdirs() }
        manager.openProject(project.path, OpenItem(applicationType = "tern-shell", channelId = entry.channelId), emptyList())
        assertEquals(listOf("", project.path), awaitLines(log, 2))
    }

    @Test
    fun updateThenRollbackReturnsToTheOldBuild() = runBlocking {
        refresh()
        manager.installApplication("quill-editor", "1.0.100")
        val channelId = manager.state.value.local.single().channelId
        assertEquals("1.1.200", manager.state.value.local.single().defaultUpdate?.feedItem?.build)

        manager.updateApplication("quill-editor", channelId)
        val updated = manager.state.value.local.single()
        assertEquals("1.1.200", updated.feedItem.build)
        // The build that was replaced stays available as the rollback target.
        assertEquals("1.0.100", updated.installRollback?.feedItem?.build)
        assertNull(updated.defaultUpdate) // the newer build is a preview, which the default filter leaves out

        manager.rollbackApplication("quill-editor", channelId)
        val rolledBack = manager.state.value.local.single()
        assertEquals("1.0.100", rolledBack.feedItem.build)
        assertNull(rolledBack.installRollback)
        // Rolling back deletes the newer build's folder, clears the rollback entry, and leaves the
        // old build runnable.
        assertFalse(File(updated.fullPath).exists())
        assertTrue(File(rolledBack.fullPath, "bin/launch.sh").canExecute())
    }

    @Test
    fun uninstallRemovesTheFolderAndTheEntry() = runBlocking {
        refresh()
        manager.installApplication("tern-shell", "9.10")
        val entry = manager.state.value.local.single()
        manager.uninstallApplication("tern-shell", entry.channelId)
        assertEquals(emptyList(), manager.state.value.local)
        // Uninstall removes both the state entry and the apps/<applicationType> folder under the
        // data directory.
        assertFalse(File(dataDir, "apps/tern-shell").exists())
    }

    @Test
    fun aBlankInstallLocationIsTheDataFolder() = runBlocking {
        refresh()
        manager.installApplication("tern-shell", "9.10")
        // Moving the tools away and then passing an empty location must put them back under apps
        // in the data directory, still as a single local entry.
        manager.updateToolsInstallLocation(File(dataDir, "moved").path)
        manager.updateToolsInstallLocation("")
        assertTrue(File(dataDir, "apps/tern-shell").isDirectory)
        assertEquals(1, manager.state.value.local.size)
    }

    @Test
    fun aBuildUnpackedByHandIsAManualToolUpdatedInPlace() = runBlocking {
        // A build copied in without a channel.json file is listed as manual rather than local.
        // updateAllInstalledApplications updates it in place in the same folder and writes no
        // channel.json.
        val dir = File(dataDir, "apps/quill-editor/by-hand")
        File("stubs/feed/packages/quill-editor/builds/1.0.100").copyRecursively(dir)
        refresh()
        assertEquals(emptyList(), manager.state.value.local)
        assertEquals("1.1.200", manager.state.value.manual.single().defaultUpdate?.feedItem?.build)
        manager.updateAllInstalledApplications()
        assertEquals(listOf("1.1.200"), manager.state.value.manual.map { it.feedItem.build })
        assertTrue(File(dir, "bin/launch.sh").canExecute())
        assertFalse(File(dir, "channel.json").exists())
    }

    @Test
    fun shellScriptsStartTheCurrentBuildWhileTheyAreOn() = runBlocking {
        refresh()
        manager.installApplication("tern-shell", "10.4")
        // No script exists until shell scripts are enabled in settings. The script forwards its
        // argument to the current build's launcher, and disabling channel "0" deletes the script
        // again.
        val script = File(dataDir, "scripts/tern-shell")
        assertFalse(script.exists())
        settingsManager.updateSettings { it.shellScripts.enabled = true; it.shellScripts.location = script.parent }
        // waitFor blocks until the script exits, and the launch itself is awaited through the log.
        ProcessBuilder(script.path, "from-script").start().waitFor()
        assertEquals(listOf("from-script"), awaitLines(File(manager.state.value.local.single().fullPath, "launches.log"), 1))
        manager.saveChannelSettings("tern-shell", "0", ChannelSettings(enabled = false))
        assertFalse(script.exists())
    }

    @Test
    fun refreshInstallsTheUpdatesThatTheSettingsAskFor() = runBlocking {
        refresh()
        manager.installApplication("quill-editor", "1.0.100")
        manager.installApplication("tern-shell", "9.10")
        // Automatic install on quill-editor's channel makes the next refresh update only that
        // tool, from 1.0.100 to 1.1.200. tern-shell stays at 9.10 until updateAllAutomatically is
        // set, after which it moves to 10.4.
        manager.saveChannelSettings("quill-editor", "0", ChannelSettings(installAutomatically = true))
        refresh()
        assertEquals(listOf("1.1.200", "9.10"), manager.state.value.local.map { it.feedItem.build })
        settingsManager.updateSettings { it.tools.updateAllAutomatically = true }
        refresh()
        assertEquals(listOf("1.1.200", "10.4"), manager.state.value.local.map { it.feedItem.build })
    }

    @Test
    fun cancelStopsTheDownloadAndLeavesTheModelUnchanged() = runBlocking {
        val requested = CountDownLatch(1)
        // This server serves a one-tool feed and a download that announces 1 GiB (1 shl 30 bytes)
        // but sends only 1 KiB every 20 ms, so the install is still downloading when it is
        // cancelled. The latch signals that the download request has arrived.
        val slow = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        slow.createContext("/") { exchange ->
            runCatching {
                if (exchange.requestURI.path == "/feed.json") {
                    val body = """{"tools": [{"applicationType": "slow-tool", "name": "Slow", "version": "1", "build": "1",
                        "downloadUrl": "http://127.0.0.1:${slow.address.port}/slow.zip"}]}""".toByteArray()
                    exchange.sendResponseHeaders(200, body.size.toLong())
                    exchange.responseBody.write(body)
                } else {
                    exchange.sendResponseHeaders(200, 1L shl 30)
                    requested.countDown()
                    repeat(1000) { exchange.responseBody.write(ByteArray(1024)); exchange.responseBody.flush(); Thread.sleep(20) }
                }
            }
            // runCatching absorbs the write failure after the client aborts, so the exchange is
            // closed either way.
            exchange.close()
        }
        slow.start()
        try {
            refresh("http://127.0.0.1:${slow.address.port}/feed.json")
            val before = manager.state.value
            val install = launch(Dispatchers.IO) { manager.installApplication("slow-tool", "1") }
            assertTrue(requested.await(10, TimeUnit.SECONDS))
            // Cancelling through the entry's progress handle must end the install job and restore
            // the earlier state exactly. It must also leave no app folder and no cached file
            // behind.
            manager.state.value.local.single().progress!!.cancel()
            withTimeout(10_000) { install.join() }
            assertEquals(before, manager.state.value)
            assertFalse(File(dataDir, "apps/slow-tool").exists())
            assertEquals(0, File(dataDir, "cache").listFiles().orEmpty().size)
        } finally {
            slow.stop(0)
        }
    }

    @Test
    fun declinedLicenceInstallsNothingAndAnAcceptedOneHasNoLicence() = runBlocking {
        refresh()
        var accept = false
        // Each licence prompt is answered with the value of accept at the moment the prompt
        // arrives. The first install is therefore declined and the second accepted.
        manager.askToAcceptLicenseAgreement { manager.licenseAgreementAnswered(it, accept) }
        manager.installApplication("forge-ide", "242.300")
        assertEquals(emptyList(), manager.state.value.local)
        assertFalse(File(dataDir, "apps/forge-ide").exists())

        accept = true
        manager.installApplication("forge-ide", "242.300")
        assertEquals(LicenseState.NO_LICENSE, manager.state.value.local.single().license.status)
    }

    @Test
    fun diskUsageCountsAndClears() = runBlocking {
        // The disk usage tracker runs in its own IO scope, so the test waits on its flow with
        // first and cancels that scope in finally.
        val scope = CoroutineScope(Dispatchers.IO)
        val diskUsage = ApplicationDiskUsageImpl(manager, scope)
        try {
            refresh()
            manager.installApplication("quill-editor", "1.0.100")
            manager.updateApplication("quill-editor", manager.state.value.local.single().channelId)
            // After the update, the rollback build counts as old builds and the downloaded archive
            // counts as download cache, so both sizes become nonzero.
            withTimeout(10_000) { diskUsage.diskUsage.first { it.oldBuildsBytes > 0 && it.downloadCacheBytes > 0 } }

            diskUsage.clearDownloadCache()
            // Clearing the cache shows up at once, while removing old builds is awaited through
            // the flow.
            assertEquals(0, diskUsage.diskUsage.value.downloadCacheBytes)
            manager.removeOldBuilds()
            withTimeout(10_000) { diskUsage.diskUsage.first { it.oldBuildsBytes == 0L } }
            // Removing old builds also clears the entry's installRollback.
            assertNull(manager.state.value.local.single().installRollback)
        } finally {
            scope.cancel()
        }
    }

    @Test
    fun unreachableFeedGivesAnEmptyRemoteList() = runBlocking {
        refresh()
        // A refresh against an unreachable feed after a successful one empties the remote list
        // instead of keeping the earlier entries.
        refresh("http://127.0.0.1:1/feed.json")
        assertEquals(emptyList(), manager.state.value.remote)
    }
}
