/*
 * Checks that policy acceptance is kept in the given directory, by having three separate instances
 * share only that directory: the first reads, the second accepts, the third reads again.
 */
package com.jetbrains.toolbox

import kotlinx.coroutines.runBlocking

import kotlin.io.path.createTempDirectory
import kotlin.test.Test
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class JBPrivacyPolicyImplTest {
    @Test
    fun acceptancePersists() = runBlocking<Unit> {
        val dir = createTempDirectory().toFile()
        try {
            assertFalse(JBPrivacyPolicyImpl(dir).isAccepted())
            JBPrivacyPolicyImpl(dir).accept(true)
            // A new instance holds nothing in memory, so a true result here must come from what
            // accept wrote to the directory.
            assertTrue(JBPrivacyPolicyImpl(dir).isAccepted())
        } finally {
            dir.deleteRecursively()
        }
    }
}
