// Stand-in for AppWindow, AppFrame and AppManager of the 2021 Compose for Desktop (no served library has them any more):
// a thin layer over ComposeWindow with only the members the app calls.
package androidx.compose.desktop

import androidx.compose.runtime.Composable
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.awt.ComposeWindow
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import java.awt.image.BufferedImage

abstract class AppFrame {
    abstract val window: ComposeWindow

    fun setLocation(x: Int, y: Int) = window.setLocation(x, y)

    fun setSize(width: Int, height: Int) = window.setSize(width, height)

    fun close() {
        window.dispose()
        AppManager.windows.remove(this)
        if (AppManager.windows.isEmpty()) AppManager.onWindowsEmpty()
    }
}

class AppWindow(
    title: String,
    size: IntSize,
    location: IntOffset,
    centered: Boolean,
    icon: BufferedImage?,
    undecorated: Boolean,
    resizable: Boolean,
) : AppFrame() {
    // Made on first use, so that the key handling can be set up without a display.
    override val window: ComposeWindow by lazy {
        ComposeWindow().apply {
            this.title = title
            setSize(size.width, size.height)
            setLocation(location.x, location.y)
            if (centered) setLocationRelativeTo(null)
            iconImage = icon
            isUndecorated = undecorated
            isResizable = resizable
        }
    }

    val keyboard = Keyboard()

    @OptIn(ExperimentalComposeUiApi::class)
    fun show(content: @Composable () -> Unit) {
        window.setContent({ keyboard.onPreviewKeyEvent(it) }, { keyboard.onKeyEvent(it) }) { content() }
        AppManager.windows.add(this)
        window.isVisible = true
    }

    class Keyboard {
        var onPreviewKeyEvent: (KeyEvent) -> Boolean = { false }
            private set
        var onKeyEvent: (KeyEvent) -> Boolean = { false }
            private set

        fun setOnPreviewKeyEvent(handler: (KeyEvent) -> Boolean) {
            onPreviewKeyEvent = handler
        }

        fun setOnKeyEvent(handler: (KeyEvent) -> Boolean) {
            onKeyEvent = handler
        }
    }
}

object AppManager {
    val windows = mutableListOf<AppFrame>()
    internal var onWindowsEmpty: () -> Unit = {}

    fun setEvents(onWindowsEmpty: () -> Unit) {
        this.onWindowsEmpty = onWindowsEmpty
    }
}
