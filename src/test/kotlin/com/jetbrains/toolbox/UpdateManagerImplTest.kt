/*
 * Runs the update manager against a local feed server that serves the packages folder. The
 * settings manager, the HTTP client and the downloaded archives all share one temporary data
 * directory. Each test sets feedUrl to that server before it builds the manager, so any check the
 * manager makes reads this feed. The manager's status is read both as a flow and through its
 * value, and reports the current and offered versions and whether an update is running.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.ApplicationQuality
import com.jetbrains.toolbox.datamodel.ChannelFilter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import stubs.feed.FeedServer
import java.io.File
import java.nio.file.Files
import java.util.zip.ZipFile
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class UpdateManagerImplTest {
    private val dataDir = Files.createTempDirectory("update-test").toFile()
    private val feed = FeedServer(File("stubs/feed/packages"), 0).apply { start() }
    private val settingsManager = SettingsManagerImpl(dataDir)
    private val client = AppHttpClient(settingsManager)

    @AfterTest
    fun cleanUp() {
        feed.stop()
        dataDir.deleteRecursively()
    }

    @Test
    fun findsAndDownloadsTheNewerApp() = runBlocking {
        settingsManager.updateSettings { it.feedUrl = "${feed.url}/feed.json" }
        val manager = UpdateManagerImpl(settingsManager, client, dataDir, this)
        // No refresh is called in this test, so it waits up to ten seconds for the first status
        // that reports an available update.
        val info = withTimeout(10_000) { manager.status.first { it.updateAvailable } }
        assertEquals("1.0.0", info.current)
        assertEquals("1.1.0", info.version)

        manager.update(true)
        // The archive is named after the build 1.1.100, not the version 1.1.0, and it must contain
        // build.json.
        ZipFile(File(dataDir, "updates/1.1.100.zip")).use { assertTrue(it.getEntry("build.json") != null) }
        assertEquals(false, manager.status.value.updateRunning)
    }

    @Test
    fun offersTheNewestVersionWithinTheChosenQuality() = runBlocking {
        // With the beta filter, 1.2.0 is offered instead of the 1.1.0 that the default filter
        // offers above.
        settingsManager.updateSettings { it.feedUrl = "${feed.url}/feed.json"; it.update.filter = ChannelFilter(ApplicationQuality.BETA) }
        val manager = UpdateManagerImpl(settingsManager, client, dataDir, this)
        manager.refresh()
        assertEquals("1.2.0", manager.status.value.version)
    }
}
