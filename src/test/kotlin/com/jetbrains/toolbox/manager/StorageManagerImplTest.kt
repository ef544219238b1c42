/*
 * Checks that changes made through update are written to the directory and read back by a separate
 * StorageManagerImpl: a selected tab and a display flag.
 */
package com.jetbrains.toolbox.manager

import com.jetbrains.toolbox.Tab

import kotlinx.coroutines.runBlocking

import kotlin.io.path.createTempDirectory
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse

class StorageManagerImplTest {
    @Test
    fun updatePersists() = runBlocking<Unit> {
        val dir = createTempDirectory().toFile()
        try {
            StorageManagerImpl(dir).update {
                it.selectedMainPageTab = Tab.Projects
                it.displayOnlineTools = false
            }
            // A new instance has nothing in memory, so both values must come from the directory.
            val loaded = StorageManagerImpl(dir).storage
            assertEquals(Tab.Projects, loaded.selectedMainPageTab)
            assertFalse(loaded.displayOnlineTools)
        } finally {
            dir.deleteRecursively()
        }
    }
}
