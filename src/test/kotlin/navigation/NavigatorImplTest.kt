/*
 * Checks the navigator's back stack, its rules for repeated and non-stackable screens, and how tab
 * changes are reported. The storage manager is an object that runs each update block directly on
 * one Storage instance, so the stored tab is read and changed in memory.
 */
package navigation

import com.jetbrains.toolbox.Storage
import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.manager.StorageManager
import kotlin.test.Test
import kotlin.test.assertEquals

class NavigatorImplTest {
    private val storage = object : StorageManager {
        override val storage = Storage(selectedMainPageTab = Tab.Projects)
        // Runs the block on the same instance at once, so a change is visible on the next read.
        override suspend fun update(block: (Storage) -> Unit) = block(storage)
    }

    @Test
    fun forwardAndBackFollowTheStack() {
        val seen = mutableListOf<NavigationContext>()
        // The listener gets one context per move: Main to Settings, Settings to ThirdParty, then
        // the two backs, so index 2 is the first back.
        val navigator = NavigatorImpl(Screen.Main, storage) { seen += it }
        navigator.navigate(Screen.Settings())
        navigator.navigate(Screen.ThirdParty, EventGenerator.Hotkey)
        assertEquals(Screen.Settings::class, navigator.previousScreen!!::class)
        navigator.back(EventGenerator.Hotkey)
        assertEquals(Screen.Settings::class, navigator.current.value::class)
        navigator.back()
        assertEquals(Screen.Main, navigator.current.value)
        // The first back leaves ThirdParty, and the second ends on Main.
        assertEquals(listOf(Screen.ThirdParty, Screen.Main), listOf(seen[2].from, seen[3].to))
        // The generator passed to back is kept in the reported context.
        assertEquals(EventGenerator.Hotkey, seen[2].generator)
    }

    @Test
    fun sameIdIsNoOpAndScreensThatCannotGoBackAreNotStacked() {
        // Starting on EndUserAgreement and moving to Main leaves nothing to go back to.
        val navigator = NavigatorImpl(Screen.EndUserAgreement, storage)
        navigator.navigate(Screen.Main)
        assertEquals(null, navigator.previousScreen)
        val settings = Screen.Settings()
        navigator.navigate(settings)
        // A new Settings instance with the same id is ignored, so the first instance stays
        // current.
        navigator.navigate(Screen.Settings())
        assertEquals(settings, navigator.current.value)
        navigator.navigate(Screen.ModalAction("a"))
        navigator.navigate(Screen.ModalAction("b"))
        // One back from the second modal page returns to Settings, so neither modal page was
        // pushed on the stack.
        navigator.back()
        assertEquals(settings, navigator.current.value)
    }

    @Test
    fun tabChangesOnlyOnMainAndIsReported() {
        val tabs = mutableListOf<Tab>()
        // Starts on Settings with Projects as the stored tab.
        val navigator = NavigatorImpl(Screen.Settings(), storage, onAfterTabChange = { tabs += it })
        assertEquals(Tab.Projects, navigator.mainPageTab)
        // Ignored while Settings is shown.
        navigator.changeTab()
        navigator.back()
        // After going back to Main, changeTab with no argument goes from Projects to Tools, and
        // the explicit call returns to Projects; both changes are reported.
        navigator.changeTab()
        navigator.changeTab(Tab.Projects)
        assertEquals(listOf(Tab.Tools, Tab.Projects), tabs)
    }
}
