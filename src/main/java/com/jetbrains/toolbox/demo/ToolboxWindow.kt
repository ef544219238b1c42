/*
 * Builds, shows and hides the single Toolbox window on the desktop, keeping it alive after hiding
 * for reuse and sizing it to the monitor under the pointer or a given point. A call to show runs
 * on the Swing thread: it either creates the window through create or reuses the first existing
 * one, toggling it hidden when it is already visible and not forced. hideWindow makes the window
 * invisible at once and schedules closing after the reuse timeout; a later show cancels that job,
 * so a quick reopen reuses the same frame. Saved Compose state lives in savedState and is refilled
 * on each hide, so a recreated window starts from it. ComposeApplicationWindow adapts the frame
 * for the UI, routing key events to registered shortcuts and coordinating cursor changes by token.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.desktop.AppFrame
import androidx.compose.desktop.AppManager
import androidx.compose.desktop.AppWindow
import androidx.compose.runtime.saveable.SaveableStateRegistry
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import com.jetbrains.toolbox.ApplicationDiskUsage
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.ExternalResourceLoader
import com.jetbrains.toolbox.FeedjetManager
import com.jetbrains.toolbox.JBPrivacyPolicy
import com.jetbrains.toolbox.OS
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.Point
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.ThemeManager
import com.jetbrains.toolbox.UpdateManager
import com.jetbrains.toolbox.accounts.AccountManager
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.interop.NativeInteropMacOs
import com.jetbrains.toolbox.manager.ProjectsManager
import com.jetbrains.toolbox.manager.StatisticsManager
import com.jetbrains.toolbox.manager.StorageManager
import com.jetbrains.toolbox.platform.setupWindowPlatformSpecific
import compose.ApplicationWindow
import compose.Shortcut
import compose.SnackbarManagerImpl
import compose.jewel.Cursor
import compose.navigation.Hotkey
import compose.navigation.Navigator
import compose.navigation.navigateBack
import compose.navigation.navigateToSettings
import compose.navigation.checkForUpdates
import compose.navigation.quitApp
import jewel.darkTheme
import jewel.lightTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.swing.Swing
import navigation.Screen
import org.tinylog.kotlin.Logger
import java.awt.Color
import java.awt.Frame
import java.awt.GraphicsEnvironment
import java.awt.Insets
import java.awt.Rectangle
import java.awt.Toolkit
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import java.util.concurrent.atomic.AtomicInteger
import javax.imageio.ImageIO
import javax.swing.SwingUtilities
import kotlin.coroutines.CoroutineContext
import kotlin.math.max
import kotlin.math.min

class ToolboxWindow(
    private val onWindowShown: () -> Unit,
    private val onWindowHidden: () -> Unit,
    internal val themeManager: ThemeManager,
    internal val applicationManager: ApplicationManager,
    internal val projectsManager: ProjectsManager,
    internal val accountManager: AccountManager,
    internal val updateManager: UpdateManager,
    internal val diskUsage: ApplicationDiskUsage,
    internal val osIntegrationManager: OSIntegrationManager,
    internal val snackbarManager: SnackbarManagerImpl,
    internal val settingsManager: SettingsManager,
    internal val storageManager: StorageManager,
    internal val feedjetManager: FeedjetManager,
    internal val jbPrivacyPolicy: JBPrivacyPolicy,
    internal val resourceLoader: ExternalResourceLoader,
    internal val statisticsManager: StatisticsManager
) : CoroutineScope {
    /**
     * Outlives any single window: create hands it to each new SaveableStateRegistry, and the hide
     * callback merges the registry's output back in, so a recreated window restores its state.
     */
    internal val savedState = mutableMapOf<String, List<Any?>>()
    /**
     * Stays at Point.zero until show gets a non-zero location; zero means place the window by the
     * pointer's display.
     */
    private var lastKnownLocation = Point.zero
    /**
     * Time in milliseconds of the last show or hide, used by show to drop repeated requests on
     * Windows.
     */
    private var lastShowStateChange: Long = 0
    internal var focusListener: ToolboxWindowFocusListener? = null

    /// job that will close the window after the reuse timeout
    private var closeWindowJob: Job? = null

    /**
     * Runs once per instance, before any window exists, so closing the last window leaves the
     * process to ToolboxWindowEmptyAction.
     */
    init {
        // Keep the application running when all windows are closed
        AppManager.setEvents(onWindowsEmpty = ToolboxWindowEmptyAction)
    }

    /**
     * Each access builds a fresh Job on the IO dispatcher, so coroutines started with launch here
     * have no shared parent and are not cancelled together.
     */
    override val coroutineContext: CoroutineContext
        get() = Job() + Dispatchers.IO

    /**
     * Must run on the Swing thread, as show does through invokeLater. Geometry comes from
     * fitWindowIntoScreen, and the icon falls back to null with an error logged if the resource
     * can't be read.
     */
    fun create(initialScreen: Screen = Screen.Main): AppWindow {
        val (windowSize, windowOffset) = fitWindowIntoScreen(lastKnownLocation)
        val ui = settingsManager.settings.ui

        val appIcon = try {
            Thread.currentThread().contextClassLoader.getResourceAsStream(STRINGS[16]).use { ImageIO.read(it) }
        } catch (e: Throwable) {
            Logger.error(e)
            null
        }

        // Frames are undecorated only on non-macOS systems outside window mode.
        val undecorated = !OS.isMac() && !ui.windowMode

        val appWindow = AppWindow(
            title = STRINGS[14],
            size = windowSize,
            location = windowOffset,
            centered = false,
            icon = appIcon,
            undecorated = undecorated,
            resizable = false
        )

        val backgroundColor = if (themeManager.isDarkTheme) darkTheme.background else lightTheme.background
        appWindow.window.background = Color(backgroundColor.red, backgroundColor.green, backgroundColor.blue, backgroundColor.alpha)

        val registry = SaveableStateRegistry(savedState, ToolboxWindowSaveableStateFilter)

        // On a hide caused by focus loss, this also stamps the time for show's debounce and stores
        // the registry's current state.
        val onHidden = {
            hideWindow(appWindow)
            lastShowStateChange = System.currentTimeMillis()
            savedState.putAll(registry.performSave())
        }
        val windowFocusListener = ToolboxWindowFocusListener(ui.windowMode, onWindowShown, onHidden)
        focusListener = windowFocusListener
        appWindow.window.addWindowFocusListener(windowFocusListener)

        // Closing the window through the system only hides it, so the delayed close in hideWindow
        // decides its end.
        appWindow.window.addWindowListener(object : WindowAdapter() {
            override fun windowClosing(e: WindowEvent?) {
                hideWindow(appWindow)
            }
        })
        appWindow.window.isAutoRequestFocus = true
        appWindow.window.pack()

        if (OS.isMac()) {
            setupWindowPlatformSpecific(appWindow, ui.windowMode)
        }

        val applicationWindow = ComposeApplicationWindow(appWindow, focusListener)

        appWindow.show {
            ToolboxWindowCreateProvider(
                registry,
                this@ToolboxWindow,
                initialScreen,
                applicationWindow
            ).Content()
        }

        // Reapplies the computed location and size after show, since pack and the content may have
        // changed the frame's geometry.
        appWindow.window.setLocation(windowOffset.x, windowOffset.y)
        appWindow.window.setSize(windowSize.width, windowSize.height)
        appWindow.window.toFront()

        // On macOS this runs a second time, now that the content is shown.
        setupWindowPlatformSpecific(appWindow, ui.windowMode)
        Logger.info(STRINGS[8] + appWindow.window.renderApi)
        return appWindow
    }

    /**
     * When headless, window is null and every use goes through the safe-call operator, but handle
     * still reads the frame directly.
     */
    class ComposeApplicationWindow(val appWindow: AppWindow, private val focusListener: ToolboxWindowFocusListener?) : ApplicationWindow {
        // Without a display there is no window (headless tests).
        override val window: Frame?
            get() = if (GraphicsEnvironment.isHeadless()) null else appWindow.window

        override val handle: Long
            get() = appWindow.window.windowHandle

        /**
         * Holds the token of the latest setCursor; zero means no owner.
         */
        private val cursorChangeToken = AtomicInteger(0)

        override fun setCursor(cursor: Cursor, token: Int) {
            val newCursor = java.awt.Cursor.getPredefinedCursor(cursor.type)
            if (window?.cursor != newCursor) {
                window?.cursor = newCursor
            }
            cursorChangeToken.set(token)
        }

        /**
         * Only the latest setter can reset the cursor. Example: caller A sets with token 1, caller
         * B with token 2; A's revert(1) fails the compare and the cursor stays B's, while B's
         * revert(2) restores the default and resets the token to 0.
         */
        override fun revertCursor(token: Int) {
            if (cursorChangeToken.compareAndSet(token, 0)) {
                window?.cursor = java.awt.Cursor.getDefaultCursor()
            }
        }

        /**
         * Detaches the focus listener while action runs, so focus changes it causes don't reach
         * the listener; without a listener the action just runs.
         */
        override fun preventWindowFocusLoss(action: () -> Unit) {
            if (focusListener != null) {
                window?.removeWindowFocusListener(focusListener)
                action()
                if (OS.isWindows()) {
                    // re-add focus listener to the main window after 200 ms
                    GlobalScope.launch(Dispatchers.Swing) {
                        delay(200)
                        window?.addWindowFocusListener(focusListener)
                    }
                } else {
                    // No artificial delay on MacOS and Linux
                    window?.addWindowFocusListener(focusListener)
                }
            } else {
                action()
            }
        }

        private val shortcuts = mutableListOf<Shortcut>()

        init {
            // Only the first shortcut whose hotkey matches is considered; if it is registered for
            // the other phase, the event is left unhandled here even when a later shortcut would
            // match.
            appWindow.keyboard.setOnPreviewKeyEvent {
                if (it.type == KeyEventType.KeyDown) {
                    shortcuts.firstOrNull { shortcut ->
                        shortcut.hotkey.matches(it)
                    }
                        ?.takeIf { shortcut -> shortcut.isOnPreviewEvent }
                        ?.action
                        ?.let { action ->
                            action()
                            true
                        } ?: false

                } else {
                    false
                }
            }

            // Unclaimed key-downs fall back to defaultKeyDownAction, and to false when that is
            // null or declines.
            appWindow.keyboard.setOnKeyEvent {
                if (it.type == KeyEventType.KeyDown) {
                    shortcuts.firstOrNull { shortcut ->
                        shortcut.hotkey.matches(it)
                    }
                        ?.takeIf { shortcut -> !shortcut.isOnPreviewEvent }
                        ?.action
                        ?.let { action ->
                            action()
                            true
                        } ?: defaultKeyDownAction?.invoke(it) ?: false
                } else {
                    false
                }
            }
        }

        override var defaultKeyDownAction: ((KeyEvent) -> Boolean)? = null

        override fun addShortcut(hotkey: Hotkey, onPreviewEvent: Boolean, action: () -> Unit): Shortcut {
            // Shortcuts are kept in registration order, which decides which one wins when several
            // hotkeys match.
            return Shortcut(hotkey, onPreviewEvent, action).also(shortcuts::add)
        }

        override fun removeShortcut(shortcut: Shortcut) {
            shortcuts.remove(shortcut)
        }
    }

    /**
     * Returns null when the pointer position can't be read, for example without a pointer device.
     */
    private fun getMouseLocation(): Point? {
        return try {
            val point = java.awt.MouseInfo.getPointerInfo().location
            Point(point.x, point.y)
        } catch (ex: Throwable) {
            null
        }
    }

    /**
     * Height is 80% of the display, capped at MAX_WINDOW_HEIGHT, and the window is clamped inside
     * the screen insets. Example: a 1920x1080 display at 0,0 with a 40 px bottom inset gives
     * height min(864, 700) = 700; on Windows with no saved location the target is 1920,1080,
     * clamped to x 1920 - 440 = 1480 and y 1080 - 40 - 700 = 340.
     */
    private fun fitWindowIntoScreen(location: Point): Pair<IntSize, IntOffset> {
        val (rectangle, insets) = if (location == Point.zero) {
            val mousePosition = getMouseLocation() ?: Point.zero
            getDisplaySize(mousePosition)
        } else {
            getDisplaySize(location)
        }
        val height = if (rectangle != null) {
            min((rectangle.height * 0.8).toInt(), MAX_WINDOW_HEIGHT)
        } else {
            MAX_WINDOW_HEIGHT
        }
        val windowSize = IntSize(WINDOW_WIDTH, height)
        // With no saved location the target starts at the display's right edge; the clamping below
        // pulls it back inside.
        val adjustedLocation = if (location == Point.zero) {
            if (rectangle != null) {
                if (OS.isWindows()) {
                    // Position to the bottom right on Windows
                    Point(rectangle.x + rectangle.width, rectangle.y + rectangle.height)
                } else {
                    // Position to the top right on other systems
                    Point(rectangle.x + rectangle.width, rectangle.y)
                }
            } else {
                location
            }
        } else location

        val windowOffset = if (rectangle != null) {
            IntOffset(
                adjustedLocation.x.coerceIn(
                    rectangle.x + insets.left,
                    rectangle.x + rectangle.width - insets.right - windowSize.width
                ),
                adjustedLocation.y.coerceIn(
                    rectangle.y + insets.top,
                    rectangle.y + rectangle.height - insets.bottom - windowSize.height
                )
            )
        } else {
            // Without display bounds the position is used unclamped.
            IntOffset(location.x, location.y)
        }
        Logger.info(STRINGS[9] + windowSize + STRINGS[19] + location + STRINGS[0] + windowOffset)
        return windowSize to windowOffset
    }

    /**
     * Forced, so it bypasses the Windows debounce and never toggles a visible window hidden.
     */
    fun show(initialScreen: Screen = Screen.Main) = show(Point.zero, initialScreen, true)

    fun show(location: Point = Point.zero, initialScreen: Screen = Screen.Main, force: Boolean = false) {
        val now = System.currentTimeMillis()
        val timeSinceChange = now - lastShowStateChange

        // Hides also update lastShowStateChange, so a show arriving right after a focus-loss hide
        // is ignored instead of reopening the window.
        if (OS.isWindows() && timeSinceChange < 250 && !force) {
            // On Windows, ignore show requests repeated within 250 ms unless forced
            Logger.info(STRINGS[34] + timeSinceChange + STRINGS[32])
            return
        }

        lastShowStateChange = now

        if (location != Point.zero) {
            lastKnownLocation = location
        }

        // Window lookup, creation and visibility changes all happen on the Swing thread.
        SwingUtilities.invokeLater {
            val existingWindow = AppManager.windows.firstOrNull()

            if (existingWindow != null) {
                Logger.debug(STRINGS[36])
                // We cancel the closing job right away as we will have to decide in the next if statement
                // whether to hide it again or reuse it.
                closeWindowJob?.cancel()
                closeWindowJob = null
                // A visible window with no force toggles to hidden, so repeated unforced shows
                // flip it open and closed.
                if (force || !existingWindow.window.isVisible) {
                    // Geometry is only recomputed when a location was ever supplied; otherwise the
                    // window keeps its last bounds.
                    if (lastKnownLocation != Point.zero) {
                        // Re-adjust the location and size to the current monitor settings
                        val (windowSize, windowOffset) = fitWindowIntoScreen(lastKnownLocation)
                        existingWindow.setLocation(windowOffset.x, windowOffset.y)
                        existingWindow.setSize(windowSize.width, windowSize.height)
                    }

                    existingWindow.window.isVisible = true
                    existingWindow.window.toFront()

                    if (existingWindow is AppWindow) {
                        setupWindowPlatformSpecific(existingWindow, settingsManager.settings.ui.windowMode)
                    }

                    if (OS.isMac()) {
                        NativeInteropMacOs.allowActivation()
                    }
                    onWindowShown()
                } else {
                    hideWindow(existingWindow)
                }
            } else {
                if (OS.isMac()) {
                    NativeInteropMacOs.allowActivation()
                }
                // We should create the window here since it doesn't exist
                create(initialScreen)
                // In window mode onWindowShown is left to the focus listener, which create
                // receives.
                if (!settingsManager.settings.ui.windowMode) {
                    onWindowShown()
                }
            }
        }
    }

    /**
     * Visibility and onWindowHidden change at once, while the real close waits for the reuse
     * timeout; a negative timeout is treated as zero.
     */
    private fun hideWindow(appWindow: AppFrame) {
        if (!appWindow.window.isVisible) return

        // Restarts the timer, so only the latest hide's close job is pending.
        closeWindowJob?.cancel()
        closeWindowJob = launch(Dispatchers.Swing) {
            delay(max(settingsManager.settings.`internal`.reuseWindowTimeoutMillis, 0L))
            Logger.debug(HIDE_WINDOW_STRINGS[1])
            try {
                appWindow.close()
            } catch (ignored: Throwable) {
                Logger.error(ignored, HIDE_WINDOW_STRINGS[2])
            }
            // Detaches the listener from the closed frame and clears the field, so the next create
            // installs a fresh one.
            focusListener?.let {
                runCatching {
                    appWindow.window.removeWindowFocusListener(it)
                }
                focusListener = null
            }
            closeWindowJob = null
        }
        appWindow.window.isVisible = false
        Logger.debug(STRINGS[7] + AppManager.windows.size)
        onWindowHidden()
    }

    /**
     * Adds the back, settings, update check and quit shortcuts; the update check runs as a
     * coroutine on the IO dispatcher so it doesn't block key handling.
     */
    internal fun addApplicationShortcuts(
        window: ComposeApplicationWindow,
        navigator: Navigator,
        applicationManager: ApplicationManager
    ) {
        window.addShortcut(navigateBack, false, ApplicationShortcutsBackAction(navigator, this, window))
        window.addShortcut(navigateToSettings) {
            statisticsManager.event(Counters.UI.SelfSettings, EventAction.Open + EventGenerator.Hotkey)
            navigator.navigate(Screen.Settings())
        }
        window.addShortcut(checkForUpdates) {
            launch {
                ApplicationShortcutsRefresh(applicationManager)()
            }
        }
        window.addShortcut(quitApp, action = ApplicationShortcutsExit)
    }

    /**
     * Picks the configuration whose bounds contain the point, else the first one listed; insets
     * default to zero when the toolkit returns none.
     */
    private fun getDisplaySize(location: Point): Pair<Rectangle?, Insets> {
        val configurations = GraphicsEnvironment.getLocalGraphicsEnvironment().screenDevices.toList().flatMap {
            it.configurations.toList()
        }

        Logger.info(STRINGS[28] + configurations.joinToString(transform = ToolboxWindowDisplaySizeFormatter))
        val graphicsConfiguration = (configurations.firstOrNull { it.bounds.contains(location.x, location.y) }
            ?: configurations.first())

        val rectangle = graphicsConfiguration.bounds
        val insets = Toolkit.getDefaultToolkit().getScreenInsets(graphicsConfiguration) ?: Insets(0, 0, 0, 0)
        Logger.info(STRINGS[26] + rectangle + STRINGS[3] + insets + STRINGS[33] + location)

        return rectangle to insets
    }

    companion object {
        /**
         * Fixed width in pixels; only height adapts to the display.
         */
        private const val WINDOW_WIDTH = 440
        private const val MAX_WINDOW_HEIGHT = 700

        // Encoded string table, decoded once when the class is loaded
        private val STRINGS: Array<String> = mutableListOf<String>().also {
            decodeChunk("", 4, 39, 0x12, intArrayOf(54, 54, 92, 6, 16, 11, 18), it)
            decodeChunk("", 0x17, 65, 0x12, intArrayOf(54, 54, 92, 6, 16, 11, 18), it)
        }.toTypedArray()

        // Encoded strings used while closing a hidden window
        private val HIDE_WINDOW_STRINGS: Array<String> = mutableListOf<String>().also {
            decodeChunk("", 47, 106, 0x25, intArrayOf(7, 53, 49, 14, 89, 10, 37), it)
        }.toTypedArray()

        // Reads length-prefixed segments; the first segment's length is given, each later one is preceded by its length
        private fun decodeChunk(
            data: String,
            firstLength: Int,
            key: Int,
            singleCharMask: Int,
            xorTable: IntArray,
            out: MutableList<String>
        ) {
            if (data.isEmpty()) return repeat(37) { out.add("") }
            var length = firstLength
            var index = 0
            while (true) {
                out.add(decode(key, toChars(data.substring(index, index + length), singleCharMask), xorTable))
                index += length
                if (index >= data.length) return
                length = data[index].toInt()
                index++
            }
        }

        /**
         * A one-character segment has its character XORed with singleCharMask before the shared
         * decode step.
         */
        private fun toChars(value: String, singleCharMask: Int): CharArray {
            val chars = value.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].toInt() xor singleCharMask).toChar()
            }
            return chars
        }

        /**
         * Each character is XORed with key XOR xorTable[i % 7], so the table repeats every seven
         * positions; the result is interned, so equal strings share one instance.
         */
        private fun decode(key: Int, chars: CharArray, xorTable: IntArray): String {
            for (i in chars.indices) {
                chars[i] = (chars[i].toInt() xor (key xor xorTable[i % 7])).toChar()
            }
            return String(chars).intern()
        }
    }


}
