/*
 * Centres a Jewel Loader showing the message.
 */
package compose.views

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import jewel.Loader

/** A long action that blocks the window: [message] and a spinner, no way back until the action ends. */
@Composable
fun ModalAction(message: String) {
    // fillMaxSize makes Alignment.Center refer to the whole available area instead of the loader's
    // own size.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Loader(message)
    }
}
