/*
 * Shows the end-user agreement and asks for acceptance. The agreement is read once from a
 * classpath resource named by a decoded string table and rendered with SimpleHtmlView. The footer
 * holds a statistics checkbox and two buttons. Accepting saves the acceptance and the checkbox
 * value in a background coroutine and navigates to the main screen at once, without waiting for
 * the save. Declining exits the process.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.LayoutDirection

import com.jetbrains.toolbox.JBPrivacyPolicy
import com.jetbrains.toolbox.datamodel.SelfSettings
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalSettingsManager

import components.layout.ViewBody
import components.layout.ViewFooter
import components.layout.DefaultViewContentPaddings
import components.layout.DefaultViewFooterPaddings

import compose.AppSettings
import compose.jewel.SimpleHtmlView

import jewel.Button
import jewel.Checkbox
import jewel.unit

import kotlin.system.exitProcess

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import navigation.Screen
import navigation.LocalNavigator

// Decodes a packed table: two chunks of length-prefixed encoded strings, each chunk with its own key.
@Suppress("UNCHECKED_CAST")
private fun decodeTable(
    size: Int,
    c0: Char,
    k0: Int,
    k1: Int,
    tc: Char,
    xorShift: Int,
    lengthKey: IntArray
): Array<String> {
    // Reads the first source with key k0 starting from a chunk of length c0, then the second with
    // key k1 starting from tc. After each first chunk, every chunk's length is the code of the
    // char before it.
    val out = arrayOfNulls<String>(size)
    var resultIndex = 0
    var txt = ""
    var t = txt.length
    var cLen = c0
    var i = -1
    var wasEmpty = true

    while (true) {
        // An empty source fills every slot with an empty string and ends decoding.
        if (txt.isEmpty()) { out.fill(""); break }
        val start = i + 1
        // For example, with i at -1 and a chunk length of 27, chars 0 through 26 are taken and i
        // moves to 27, where the next length char sits.
        val end = i + 1 + cLen.code
        val raw = txt.substring(start, end)
        val time = if (wasEmpty) k0 else k1
        val decoded = decodeString(time, toXorChars(raw, xorShift), lengthKey)
        out[resultIndex++] = decoded
        i = end
        if (i < t) {
            cLen = txt[i]
            continue
        }
        // wasEmpty is true while the first source is read, so the switch to the second source
        // happens exactly once.
        if (wasEmpty) {
            // switch to tail
            txt = ""
            t = txt.length
            cLen = tc
            i = -1
            wasEmpty = false
            continue
        } else {
            break
        }
    }
    return out as Array<String>
}

private fun toXorChars(enc: String, mask: Int): CharArray {
    var charArr = enc.toCharArray()
    val size = charArr.size
    if (size < 2) {
        // Only one-char chunks get this extra XOR with xorShift.
        charArr[0] = ((charArr[0].code xor mask).toChar())
    }
    return charArr
}

private fun decodeString(key: Int, data: CharArray, lengthKey: IntArray): String {
    val length = data.size
    var g = 0
    while (g < length) {
        // Each char is XORed with the key combined with lengthKey at the position mod 7, so
        // lengthKey must hold at least seven entries.
        data[g] = (data[g].code xor (key.xor(lengthKey[g % 7]))).toChar()
        g++
    }
    return String(data).intern()
}

/**
 * Both tables are decoded when this file's properties are first initialized, each with its own
 * size, start lengths, keys and masks.
 */
private val strings: Array<String> = decodeTable(10, 27.toChar(), 41, 40, 17.toChar(), 4, intArrayOf(53, 74, 81, 17, 26, 39, 4))
private val innerStrings: Array<String> = decodeTable(18, 28.toChar(), 110, 127, 28.toChar(), 17, intArrayOf(54, 39, 117, 120, 68, 82, 17))

@Composable
fun EndUserAgreement(jbPrivacyPolicy: JBPrivacyPolicy) {
    val navigator = LocalNavigator.current
    val settings = AppSettings.current
    val settingsManager = LocalSettingsManager.current
    val i18n = LocalI18n.current
    // remember reads the resource only on first composition. An empty name or a missing resource
    // gives an empty agreement.
    val eua = remember {
        strings[9].takeIf { it.isNotEmpty() }?.let { Thread.currentThread().contextClassLoader.getResourceAsStream(it) }
            ?.use { String(it.readAllBytes()) }
            ?: ""
    }


    Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // The body takes the remaining height through weight(1f) and keeps the default start, end
        // and bottom padding, with no top padding.
        ViewBody(
            PaddingValues(
                DefaultViewContentPaddings.calculateStartPadding(LayoutDirection.Ltr),
                0.unit,
                DefaultViewContentPaddings.calculateEndPadding(LayoutDirection.Ltr),
                DefaultViewContentPaddings.calculateBottomPadding()
            ),
            Modifier.weight(1f)
        ) {
            SimpleHtmlView(eua)
        }
        ViewFooter(Modifier.padding(DefaultViewFooterPaddings)) {
            Column(Modifier, Arrangement.Top, Alignment.Start) {
                // Starts from the stored statistics setting and is saved only when the accept
                // button is pressed.
                var statsAllowed by remember { mutableStateOf(settings.statistics.enabled) }
                Row(Modifier.padding(bottom = 1.unit), Arrangement.Start, Alignment.Top) {
                    Checkbox(i18n.tr(innerStrings[14]), statsAllowed, { statsAllowed = it }, Modifier.fillMaxWidth())
                }
                Row(Modifier, Arrangement.Start, Alignment.Top) {
                    Button(i18n.tr(innerStrings[15]), {
                        // GlobalScope keeps the saving running after this screen leaves
                        // composition, which happens right after navigate.
                        GlobalScope.launch {
                            jbPrivacyPolicy.accept(true)
                            settingsManager.updateSettings { settings: SelfSettings ->
                                settings.statistics.enabled = statsAllowed
                            }
                        }
                        navigator.navigate(Screen.Main)
                    }, primary = true)
                    Spacer(Modifier.size(1.unit))
                    Button(i18n.tr(innerStrings[7]), {
                        // Exit code 0 ends the JVM at once; nothing is saved on this path.
                        exitProcess(0)
                    })
                }
            }
        }
    }
}
