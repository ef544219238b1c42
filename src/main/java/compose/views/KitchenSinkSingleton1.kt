/*
 * Holds a single composable lambda whose only job is rendering Controls.
 */
package compose.views

import androidx.compose.runtime.Composable

internal object KitchenSinkSingleton1 {
    val content: @Composable () -> Unit = {
        Controls()
    }
}
