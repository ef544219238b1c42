/*
 * Adapts the update check to a plain callback: each invocation starts UpdateCheck on GlobalScope
 * and returns without waiting.
 */
package views

import com.jetbrains.toolbox.UpdateManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/** Starts the app's self-update ([UpdateCheck]). */
class UpdateOnClick(private val updateManager: UpdateManager) : () -> Unit {
    override fun invoke() {
        GlobalScope.launch { UpdateCheck(updateManager)() }
    }
}
