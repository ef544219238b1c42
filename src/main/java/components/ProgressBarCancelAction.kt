/*
 * A suspending action that cancels the held ActionProgress when invoked.
 */
package components

import com.jetbrains.toolbox.ActionProgress

class ProgressBarCancelAction(
    private val actionProgress: ActionProgress,
) {
    suspend operator fun invoke() {
        actionProgress.cancel()
    }
}
