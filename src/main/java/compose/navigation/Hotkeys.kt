/*
 * Declares the application's keyboard shortcuts as Hotkey values built from
 * java.awt.event.KeyEvent codes. The primary modifier is chosen once from the operating system, so
 * the same definitions serve macOS and other platforms.
 */
package compose.navigation

import com.jetbrains.toolbox.OS

import java.awt.event.KeyEvent

/** Ctrl, or Command on macOS. */
private val primary = if (OS.isMac()) KeyEvent.VK_META else KeyEvent.VK_CONTROL

val navigateBack = Hotkey(KeyEvent.VK_ESCAPE)
val navigateToSettings = Hotkey(primary, KeyEvent.VK_COMMA)
val checkForUpdates = Hotkey(primary, KeyEvent.VK_R)
val quitApp = Hotkey(primary, KeyEvent.VK_Q)
val search = Hotkey(primary, KeyEvent.VK_F)

val updateSelectedTool = Hotkey(primary, KeyEvent.VK_U)
/**
 * These three add Shift to the primary modifier; updateAll differs from updateSelectedTool only by
 * Shift.
 */
val updateAll = Hotkey(listOf(primary, KeyEvent.VK_SHIFT), KeyEvent.VK_U)
val updateToolbox = Hotkey(listOf(primary, KeyEvent.VK_SHIFT), KeyEvent.VK_T)
val hideAvailableTools = Hotkey(listOf(primary, KeyEvent.VK_SHIFT), KeyEvent.VK_H)

/**
 * Hiding a project uses Backspace on macOS and Delete elsewhere.
 */
val projectHide = Hotkey(primary, if (OS.isMac()) KeyEvent.VK_BACK_SPACE else KeyEvent.VK_DELETE)
val projectAddToFavorites = Hotkey(primary, KeyEvent.VK_D)

/** Move the selected tool down or up the list. */
val DragDown = Hotkey(KeyEvent.VK_ALT, KeyEvent.VK_DOWN)
val DragUp = Hotkey(KeyEvent.VK_ALT, KeyEvent.VK_UP)
