/*
 * Builds the collapsible proxy settings section: a proxy type selector, fields that fade in for
 * the selected type, and the credential row for every type but DISABLED. The visible blocks follow
 * appSettings.proxy.type as read on each recomposition. The selector receives the settings
 * manager. All labels come from decodedStrings, filled once at file load by decodeStrings. That
 * function cuts length-prefixed chunks from two encoded parts and un-xors each chunk through
 * toChars and decode.
 */
package compose.views.settings.components

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.datamodel.ProxyType.AUTOMATIC
import com.jetbrains.toolbox.datamodel.ProxyType.DISABLED
import com.jetbrains.toolbox.datamodel.ProxyType.HTTP
import com.jetbrains.toolbox.datamodel.ProxyType.SOCKS
import com.jetbrains.toolbox.datamodel.ProxyType.SYSTEM
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalSettingsManager
import compose.AppSettings
import compose.components.decorations.FadeInOut
import compose.components.decorations.defaultTween
import compose.components.form.CollapsibleSection
import compose.components.form.Field
import compose.views.settings.relocateOnInit

// Encoded string table, decoded once when this file's class is loaded.
private val decodedStrings: Array<String> = decodeStrings()

@Composable
fun ProxySection(
    expanded: Boolean = false,
    onClick: () -> Unit,
    revealOnInit: Boolean = false,
) {
    val appSettings = AppSettings.current
    val settingsManager = LocalSettingsManager.current
    val osIntegration = LocalOsIntegration.current
    val i18n = LocalI18n.current

    // The same header text labels the DISABLED choice and is also handed to the selector as its
    // header.
    val header = i18n.tr(decodedStrings[2])
    val items = mapOf(
        DISABLED to header,
        SYSTEM to i18n.tr(decodedStrings[9]),
        AUTOMATIC to i18n.tr(decodedStrings[7]),
        HTTP to i18n.tr(decodedStrings[10]),
        SOCKS to i18n.tr(decodedStrings[1])
    )

    CollapsibleSection(
        expanded = expanded,
        title = i18n.tr(decodedStrings[5]),
        onClick = onClick,
        modifier = if (revealOnInit) Modifier.relocateOnInit() else Modifier,
    ) {
        val proxyType = appSettings.proxy.type

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Field {
                ProxyTypeSelector(proxyType, items, header, settingsManager)(this)
            }

            Box(modifier = Modifier.animateContentSize(animationSpec = defaultTween())) {
                with(proxyType) {
                    // The three conditions never overlap, so at most one block shows and DISABLED
                    // shows none; the surrounding Box animates its size as they swap.
                    FadeInOut(this == SYSTEM) {
                        ProxyOsLinkField(i18n, osIntegration)(this)
                    }
                    FadeInOut(this == AUTOMATIC) {
                        with(ProxyFieldContent(appSettings, i18n, settingsManager)) { invoke() }
                    }
                    FadeInOut(this == HTTP || this == SOCKS) {
                        ProxySectionAnimatedContent(appSettings, i18n, settingsManager)(this)
                    }
                }
            }

            // Remembered here, outside the FadeInOut below, so the typed password survives the
            // details row being hidden and shown again.
            val savedPassword = remember { mutableStateOf("") }

            FadeInOut(proxyType != DISABLED) {
                ProxyDetailsContent(i18n, appSettings, settingsManager, savedPassword)
            }
        }
    }
}

// Reads length-prefixed chunks from two encoded parts, each part with its own key.
private fun decodeStrings(): Array<String> {
    val strings = arrayOfNulls<String>(11)
    var count = 0
    var encoded = ""
    // The first chunk length is given here, and every later length is the code of the char just
    // before its chunk. For example, the first chunk spans indices 0 to 27, the char at 28 holds
    // the next length n, and the next chunk spans 29 to 28 + n.
    var chunkLength = 28
    var index = 0
    var key = 124
    var firstPart = true
    while (true) {
        if (encoded.isEmpty()) { strings.fill(""); break }
        strings[count++] = decode(key, toChars(encoded.substring(index, index + chunkLength)))
        index += chunkLength
        if (index < encoded.length) {
            chunkLength = encoded[index].code
            index++
        } else if (firstPart) {
            firstPart = false
            encoded = ""
            chunkLength = 19
            index = 0
            key = 34
        } else {
            break
        }
    }
    // The cast needs all 11 slots written, since any slot left unwritten would stay null behind
    // the String type.
    @Suppress("UNCHECKED_CAST")
    return strings as Array<String>
}

/**
 * Only single-character chunks get this extra xor before the positional decode.
 */
private fun toChars(s: String): CharArray {
    val chars = s.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x36).toChar()
    }
    return chars
}

/**
 * Each char is xored with the key combined with a mask chosen by its position modulo 7, so the
 * mask pattern repeats every seven chars; results are interned.
 */
private fun decode(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        val mask = when (i % 7) {
            0 -> 126
            1 -> 27
            2 -> 15
            3 -> 1
            4 -> 47
            5 -> 66
            else -> 54
        }
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
