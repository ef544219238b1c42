/*
 * Invoking this suspends while the update manager runs update with false.
 */
package views

import com.jetbrains.toolbox.UpdateManager

class UpdateCheck(
   private val updateManager: UpdateManager
) {
    suspend operator fun invoke() {
        updateManager.update(false)
    }
}
