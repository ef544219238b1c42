/*
 * Builds the window's navigator and records a Close statistic when navigation leaves certain
 * screens. A private string table is filled at initialization from a chunked blob: each chunk is
 * unmasked, then XORed per character against a seven-value cycle. Each factory call creates a
 * NavigatorImpl that saves composable state before navigating, persists the selected tab after tab
 * changes, refreshes projects for the Projects tab, and reports closes of settings, what's-new and
 * third-party screens.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.runtime.saveable.SaveableStateRegistry
import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction.Close
import kotlinx.coroutines.launch
import navigation.NavigatorImpl
import navigation.Screen

/** Strings the build stores in encoded form, decoded when this file's class is initialized. */
@Suppress("UNCHECKED_CAST")
private val encodedStrings: Array<String> = run {
    val strings = arrayOfNulls<String>(2)
    var index = 0
    val blob = ""
    val length = blob.length
    // The first chunk is 9 characters long; each later chunk's length is the code of the single
    // character just before it, which the offset++ at the top of the loop skips.
    var chunkLength = '\t'.code
    // Starting at -1 makes the first increment land on index 0.
    var offset = -1
    if (length == 0) return@run Array(2) { "" }
    while (true) {
        offset++
        strings[index++] = decode(22, unmask(blob.substring(offset, offset + chunkLength)))
        offset += chunkLength
        if (offset >= length) break
        chunkLength = blob[offset].code
    }
    strings as Array<String>
}

private fun unmask(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size < 2) {
        // Only single-character chunks get this extra XOR with 0x57; longer chunks pass through
        // unchanged.
        chars[0] = (chars[0].code xor 0x57).toChar()
    }
    return chars
}

private fun decode(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        // The mix repeats every seven characters, so with key 22 the first character is XORed with
        // 22 xor 35 = 53, and the eighth character is XORed with that same value.
        val mix = when (i % 7) {
            0 -> 35
            1 -> 76
            2 -> 59
            3 -> 89
            4 -> 30
            5 -> 93
            else -> 87
        }
        chars[i] = (chars[i].code xor (key xor mix)).toChar()
    }
    // Interning lets equal decoded strings share one instance.
    return String(chars).intern()
}

internal class ToolboxWindowNavigatorFactory(
    private val toolboxWindow: ToolboxWindow,
    private val startScreen: Screen,
    private val saveableStateRegistry: SaveableStateRegistry
) : Function0<NavigatorImpl> {
    /**
     * Each call builds a fresh navigator; nothing is cached between calls.
     */
    override operator fun invoke(): NavigatorImpl {
        /** define the navigation handler */
        return NavigatorImpl(
            initialScreen = startScreen,
            storageManager = toolboxWindow.storageManager,
            onBeforeNavigate = {
                toolboxWindow.savedState.putAll(saveableStateRegistry.performSave())
            },
            onAfterTabChange = { tab: Tab ->
                toolboxWindow.launch {
                    // This runs in the window's coroutine scope, so the tab is stored
                    // asynchronously after the tab-change callback returns.
                    toolboxWindow.storageManager.update {
                        it.selectedMainPageTab = tab
                    }
                    // The refresh starts only after the storage update completes, and only for the
                    // Projects tab.
                    if (tab == Tab.Projects) toolboxWindow.projectsManager.refresh()
                }
            }
        ) { context ->
            when (val from = context.from) {
                is Screen.Settings -> {
                    // Screens not matched in this when fall through to the empty else branch and
                    // record nothing.
                    toolboxWindow.statisticsManager.event(Counters.UI.SelfSettings, Close + context.generator)
                }

                is Screen.InstalledToolSettings -> {
                    toolboxWindow.statisticsManager.event(Counters.UI.ToolSettings, Close + context.generator)
                }

                is Screen.WhatsNewInInstalledTool -> {
                    toolboxWindow.statisticsManager.whatsNew(Close, context.generator, from.toolVersion)
                }

                is Screen.WhatsNewInAvailableTool -> {
                    toolboxWindow.statisticsManager.whatsNew(Close, context.generator, from.toolVersion)
                }

                is Screen.WhatsNewInApp -> {
                    // This branch reports the app version from the screen's update info rather
                    // than a tool version.
                    toolboxWindow.statisticsManager.whatsNew(Close, context.generator, from.updateInfo.version)
                }

                is Screen.WhatsNewInCurrentApp -> {
                    // This screen carries no version, so the first decoded string is reported in
                    // its place.
                    toolboxWindow.statisticsManager.whatsNew(Close, context.generator, encodedStrings[0])
                }

                is Screen.ThirdParty -> {
                    toolboxWindow.statisticsManager.event(Counters.UI.ThirdPartySoftware, Close + context.generator)
                }

                else -> {}
            }
        }
    }
}
