/*
 * Sets the window's pointer shape while the pointer is over a composable and reverts it on exit.
 * Each modifier passes its own id, so the window can tell which caller set the cursor.
 */
package compose.jewel

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerMoveFilter
import com.jetbrains.toolbox.demo.LocalApplicationWindow
import kotlin.random.Random

@OptIn(ExperimentalComposeUiApi::class)
@Composable
public fun Modifier.cursor(cursor: Cursor, enabled: Boolean = true): Modifier {
    return if (enabled) {

        val window = LocalApplicationWindow.current
        // The id is remembered, so every enter, move and exit call from one modifier uses the same
        // value across recompositions.
        val id = remember { Random.nextInt() }
        // Each handler returns false, so the event is not consumed. onMove applies the cursor
        // again on every move.
        pointerMoveFilter(
            onEnter = {
                window.setCursor(cursor, id)
                false
            },

            onExit = {
                window.revertCursor(id)
                false
            },
            onMove = {
                window.setCursor(cursor, id)
                false
            }
        )
    } else {
        // When disabled, the modifier is returned unchanged and the window is not called.
        this
    }
}

/** The pointer shapes the window can show; [type] is the AWT predefined cursor type. */
enum class Cursor(val type: Int) {
    Hand(java.awt.Cursor.HAND_CURSOR),
    Text(java.awt.Cursor.TEXT_CURSOR),
}
