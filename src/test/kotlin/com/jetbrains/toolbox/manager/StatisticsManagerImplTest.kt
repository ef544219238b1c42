/*
 * Checks that the statistics manager writes events to events.jsonl in its directory only once
 * statistics are enabled in settings. The OS integration it takes is a java.lang.reflect.Proxy
 * that answers every call with null, since the test only looks at the log file.
 */
package com.jetbrains.toolbox.manager

import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.SettingsManagerImpl
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction

import kotlinx.coroutines.runBlocking

import java.io.File
import java.lang.reflect.Proxy

import kotlin.io.path.createTempDirectory
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class StatisticsManagerImplTest {
    @Test
    fun eventLandsInTheEventLogOnlyWhenEnabled() = runBlocking<Unit> {
        val dir = createTempDirectory().toFile()
        try {
            val settings = SettingsManagerImpl(dir)
            val os = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(OSIntegrationManager::class.java)) { _, _, _ -> null }
            val statistics = StatisticsManagerImpl(settings, os as OSIntegrationManager, dir)
            val log = File(dir, "events.jsonl")
            statistics.event(Counters.UI.Projects, EventAction.Open)
            // While statistics are off, the event is dropped and no log file is created.
            assertFalse(log.exists())
            settings.updateSettings { it.statistics.enabled = true }
            statistics.event(Counters.UI.SelfSettings, EventAction.Open)
            // Only the event sent after enabling is written: one JSON line that holds the counter
            // name and the action name.
            val lines = log.readLines()
            assertEquals(1, lines.size)
            assertTrue("\"SelfSettings\"" in lines[0] && "\"Open\"" in lines[0])
        } finally {
            dir.deleteRecursively()
        }
    }
}
