/*
 * Shows the install footer for one tool build. It looks up the local entry for that build in the
 * application manager's state, then shows either an install button or an install progress view in
 * a row of fixed height. The button label comes from a text table decoded once by
 * decodeInstallButtonText. The label depends on whether the tool is online and whether the version
 * should be shown. A click starts the install in a coroutine, and the progress that then appears
 * in state replaces the button with the progress view.
 */
package compose.views.tools.available.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.i18n.tra
import compose.components.decorations.FadeInOut
import compose.views.tools.components.InstallProgress
import jewel.Button
import jewel.unit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

// Button texts are kept encoded in two parts and decoded once when the file class loads.
private val installButtonTexts: Array<String> = run {
    // Eight slots are filled in order, one per decoded chunk; the footer reads indices 0, 2 and 4
    // to 7.
    val result = Array(8) { "" }
    var count = 0
    var encoded = ""
    var length = encoded.length
    var chunkLength = 19
    var key = 18
    var index = -1
    var secondPart = false
    while (true) {
        if (encoded.isEmpty()) break
        index++
        result[count++] = decodeInstallButtonText(key, encoded.substring(index, index + chunkLength))
        index += chunkLength
        if (index < length) {
            // each following chunk is prefixed by its length
            chunkLength = encoded[index].code
            continue
        }
        // When the first part runs out, the loop is set up again with the second part's chunk
        // length and key, and it stops the second time the input runs out.
        if (secondPart) break
        secondPart = true
        encoded = ""
        length = encoded.length
        chunkLength = 7
        key = 86
        index = -1
    }
    result
}

/**
 * Each char is XORed with the key XORed with a mask chosen by its position modulo 7, so applying
 * the same key a second time restores the input; the result is interned.
 */
private fun decodeInstallButtonText(key: Int, text: String): String {
    val chars = text.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x5a).toChar()
    }
    for (i in chars.indices) {
        val mask = when (i % 7) {
            0 -> 69
            1 -> 80
            2 -> 78
            3 -> 25
            4 -> 70
            5 -> 78
            else -> 90
        }
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}

@Composable
fun ToolInstallFooter(
    tool: ApplicationManagerModelRemoteEntryModel,
    version: ApplicationManagerModelRemoteFeedItem = tool.feedItem,
    displayVersion: Boolean = true,
    onInstallEvent: () -> Unit = {}
) {
    val applicationManager = LocalApplicationManager.current
    val i18n = LocalI18n.current
    val localToolVersion = applicationManager.state.collectAsState().value.matchLocalEntry(tool, version.build)
    val progress = localToolVersion?.progress
    // Keyed on progress, so the installed check is redone each time progress appears or clears,
    // for example when it goes from a value back to null after an install.
    val isInstalled = remember(progress) {
        mutableStateOf(progress == null && tool.installedBuilds.contains(version.build))
    }

    Box(
        modifier = Modifier.fillMaxWidth().height(3.5.unit),
        contentAlignment = Alignment.CenterStart
    ) {
        // The button shows only when no install is in progress and this build is not yet
        // installed.
        FadeInOut(progress == null && !isInstalled.value) {
            Button(
                if (tool.isOnline) {
                    if (displayVersion) {
                        // Online tools use texts 4 and 5 and offline tools use 0 and 6; the
                        // version name fills the named argument.
                        i18n.tra(installButtonTexts[4], installButtonTexts[5] to version.nameAndVersion)
                    } else {
                        i18n.tr(installButtonTexts[7])
                    }
                } else {
                    if (displayVersion) {
                        i18n.tra(installButtonTexts[0], installButtonTexts[6] to version.nameAndVersion)
                    } else {
                        i18n.tr(installButtonTexts[2])
                    }
                }, onClick = {
                    GlobalScope.launch {
                        // The install runs in a coroutine not bound to this composable, and
                        // onInstallEvent fires at once without waiting for it to finish.
                        applicationManager.installApplication(version.applicationType, version.build)
                    }
                    onInstallEvent()
                }, primary = true)
        }
        FadeInOut(progress != null) {
            // This check gives InstallProgress a non-null progress.
            if (progress != null) {
                InstallProgress(progress)
            }
        }
    }
}
