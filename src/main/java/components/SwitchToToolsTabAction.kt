/*
 * Switches the navigator to the Tools tab when invoked from a coroutine.
 */
package components

import com.jetbrains.toolbox.Tab
import compose.navigation.Navigator
import kotlinx.coroutines.CoroutineScope

class SwitchToToolsTabAction(
    val navigator: Navigator
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        navigator.changeTab(Tab.Tools)
    }
}
