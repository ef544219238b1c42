package compose.jewel

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerMoveFilter
import com.jetbrains.toolbox.demo.LocalApplicationWindow
import kotlin.random.Random

@Composable
public fun Modifier.cursor(cursor: Cursor, enabled: Boolean = true): Modifier {
    return if (enabled) {

        val window = LocalApplicationWindow.current
        val id = remember { Random.nextInt() }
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
        this
    }
}
