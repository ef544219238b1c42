/*
 * Renders the bundled third-party libraries as a header over a scrollable list. Each row shows the
 * library name, linked when it has a URL, with its version on the right, and below it the licence
 * name, linked when the licence has a URL. The list is parsed from a classpath resource whose path
 * is entry 0 of a private twelve-entry string table. That table is unpacked once, when the file's
 * top-level properties initialise, from two segments of length-prefixed chunks that use different
 * keys. An empty resource path gives an empty list instead of a lookup.
 */
package views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.datamodel.ThirdPartyLibraries
import com.jetbrains.toolbox.datamodel.parseThirdPartyLibraries
import components.layout.ViewHeader
import compose.components.BottomBlinker
import compose.components.DEFAULT_BLINKER_HEIGHT
import compose.components.Link
import compose.components.TopBlinker
import jewel.Label
import jewel.PositionedLabels
import jewel.unit
import unnamed.APP_HORIZONTAL_PADDING

@Composable
fun ThirdParty() {
    // remember keeps the parsed list across recompositions, so the resource is read only when this
    // composable first enters the composition.
    val thirdPartyLibraries = remember {
        if (strings[0].isEmpty()) return@remember emptyList<ThirdPartyLibraries.Library>()
        // The resource is read in full through the thread's context class loader and decoded as
        // UTF-8, and use closes the stream afterwards.
        parseThirdPartyLibraries(Thread.currentThread().contextClassLoader.getResourceAsStream(strings[0]).use { it.readAllBytes() }.toString(Charsets.UTF_8))
    }
    Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        ViewHeader()
        Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {
            TopBlinker(DEFAULT_BLINKER_HEIGHT)
            LazyColumn(modifier = Modifier.padding(PaddingValues(horizontal = APP_HORIZONTAL_PADDING))) {
                // Only the first item's top padding and the last item's bottom padding equal
                // DEFAULT_BLINKER_HEIGHT, the same height given to both blinkers. For example,
                // with three libraries index 0 gets it on top, index 2 gets it below, and index 1
                // gets 1 unit on both sides; a single library gets it on both sides.
                itemsIndexed(thirdPartyLibraries) { index: Int, item: ThirdPartyLibraries.Library ->
                    Column(
                        modifier = Modifier.padding(
                            top = if (index == 0) DEFAULT_BLINKER_HEIGHT else 1.unit,
                            bottom = if (index == thirdPartyLibraries.size - 1) DEFAULT_BLINKER_HEIGHT else 1.unit
                        ),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Row(modifier = Modifier.padding(vertical = 0.5.unit), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                            if (item.url.isNotEmpty()) {
                                Link(text = item.name, url = item.url)
                            } else {
                                Label(text = item.name)
                            }
                            PositionedLabels.right(text = item.version)
                        }
                        // The licence row's bottom padding is a full unit for the last item and
                        // half a unit for all others.
                        Row(
                            modifier = Modifier.padding(
                                top = 0.5.unit,
                                bottom = if (index == thirdPartyLibraries.size - 1) 1.unit else 0.5.unit,
                            ),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top
                        ) {
                            if (item.license.url.isNotEmpty()) {
                                Link(text = item.license.name, url = item.license.url)
                            } else {
                                Label(text = item.license.name)
                            }
                        }
                    }
                }
            }
            BottomBlinker(DEFAULT_BLINKER_HEIGHT)
        }
    }
}

/**
 * Initialised with the file, before ThirdParty first runs, so the resource path at index 0 is
 * ready by then.
 */
private val strings: Array<String> = decodeStrings()

// The table is stored as two segments of length-prefixed chunks, each segment decoded with its own key.
@Suppress("UNCHECKED_CAST")
private fun decodeStrings(): Array<String> {
    val table = arrayOfNulls<String>(12)
    var count = 0
    var data = ""
    var key = 90
    var chunk = 26
    var position = -1
    var lastSegment = false
    // An empty first segment returns twelve empty strings without reading the second one.
    if (data.isEmpty()) return Array(12) { "" }
    // Each pass decodes one chunk and then reads the next length prefix. position starts at -1 so
    // the first increment lands on 0, and each later increment steps past a prefix character.
    while (true) {
        position++
        table[count++] = decode(key, flip(data.substring(position, position + chunk)))
        position += chunk
        if (position < data.length) {
            chunk = data[position].code
        } else if (!lastSegment) {
            lastSegment = true
            data = ""
            key = 107
            chunk = 13
            position = -1
        } else {
            break
        }
    }
    return table as Array<String>
}

private fun flip(text: String): CharArray {
    val chars = text.toCharArray()
    // Only a one-character chunk gets this extra XOR before decode.
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x20).toChar()
    }
    return chars
}

private fun decode(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        val mask = when (i % 7) {
            0 -> 36
            1 -> 101
            2 -> 39
            3 -> 47
            4 -> 59
            5 -> 8
            else -> 32
        }
        // Each character is XORed with the key combined with a mask chosen by i % 7, so indices 0,
        // 7 and 14 share the same mask.
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
