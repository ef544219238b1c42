/*
 * Tests the settings manager against a temporary directory that is created per test instance and
 * deleted after each test. One test writes nested values through updateSettings and reads them
 * back through a second instance. The other checks that settingsChanged hands its listener the
 * settings before and after an update, as a pair.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.SelfSettings
import com.jetbrains.toolbox.datamodel.Theme

import kotlinx.coroutines.runBlocking

import kotlin.io.path.createTempDirectory
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class SettingsManagerImplTest {
    private val dir = createTempDirectory().toFile()

    @AfterTest
    fun cleanUp() {
        dir.deleteRecursively()
    }

    @Test
    fun settingsSurviveANewInstance() = runBlocking<Unit> {
        SettingsManagerImpl(dir).updateSettings {
            it.ui.theme = Theme.Dark
            it.proxy.auth.username = "u"
            it.setSpecialProject("/p", "favorite", true)
        }
        // A fresh instance has nothing in memory, so the theme, the proxy username and the special
        // project must all have been written to the directory.
        val loaded = SettingsManagerImpl(dir).settings
        assertEquals(Theme.Dark, loaded.ui.theme)
        assertEquals("u", loaded.proxy.auth.username)
        assertEquals(setOf("favorite"), loaded.projects.getValue("/p").special.toSet())
    }

    @Test
    fun settingsChangedFiresWithOldAndNew() = runBlocking<Unit> {
        val manager = SettingsManagerImpl(dir)
        // Set by the listener; the !! below fails the test if no event fired while updateSettings
        // ran.
        var fired: Pair<SelfSettings, SelfSettings>? = null
        manager.settingsChanged { fired = it }
        manager.updateSettings { it.autostart = true }
        assertFalse(fired!!.first.autostart)
        assertTrue(fired!!.second.autostart)
        assertTrue(manager.settings.autostart)
    }
}
