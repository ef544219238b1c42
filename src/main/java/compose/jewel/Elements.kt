/*
 * Renders parsed jsoup HTML nodes as Compose UI: headers, paragraphs, list items and images.
 * Header and Paragraph compute a top padding from the text style's font size times a ratio from
 * paddingRatios, then pass the nodes to Content. Li draws a bullet or ordinal beside the item's
 * nodes. Img loads bytes through the external resource loader from the composition and draws them
 * as an animation or a still bitmap. Tag and attribute names are read by index from the strings
 * table, which decodeTable, unmask and decode build once when the companion initializes.
 */
package compose.jewel

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.demo.LocalExternalResourceLoader
import jewel.unit
import kotlinx.coroutines.launch
import org.jetbrains.skia.Codec
import org.jetbrains.skia.Data
import org.jetbrains.skia.Image as SkiaImage
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node
import org.jsoup.nodes.TextNode

class Elements {

    companion object {

        @Composable
        fun Header(level: Int, nodes: List<Node>, style: TextStyle) {
            // Light themes give headings the theme's onBackground color, while dark themes force
            // white.
            val color = if (MaterialTheme.colors.isLight) {
                MaterialTheme.colors.onBackground
            } else {
                Color.White
            }
            CompositionLocalProvider(LocalContentColor provides color) {
                // The heading level is used as a string key, and a level with no entry falls back
                // to the ratio under the empty key. For example, a 20sp style with ratio 0.25 gets
                // 5dp of top padding.
                val paddings = verticalPaddings(style.fontSize.value, paddingRatios["" + level] ?: paddingRatios.getValue(""))
                Content(nodes, style, Modifier.padding(paddings))
            }
        }

        @Composable
        fun Paragraph(nodes: List<Node>, style: TextStyle) {
            // Paragraphs always use the default ratio stored under the empty key.
            val paddings = verticalPaddings(style.fontSize.value, paddingRatios.getValue(""))
            Content(nodes, style, Modifier.padding(paddings))
        }

        @Composable
        fun Li(nodes: List<Node>, style: TextStyle) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The bullet text is derived from the item's first child and drawn before the
                // item's nodes, with padding on its end side.
                Content(
                    listOf(TextNode(computeListBullet(nodes.firstOrNull()))),
                    style,
                    Modifier.padding(end = 1.unit)
                )
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Container(nodes)
                }
            }
        }

        /**
         * Finds the nearest enclosing list through parentList and returns an empty string when
         * there is none. For a list tagged strings[6], it returns the 1-based position of the
         * first child's parent among the list's strings[18] children, so index 2 gives "3." and a
         * parent not found gives -1 and "0.". Every other list yields an empty string.
         */
        private fun computeListBullet(firstChild: Node?): String {
            val list = firstChild
                ?.let { parentList(it) }
                ?: return ""
            return when (list.tagName()) {
                strings[6] -> list.children()
                    .filter { it.tagName() == strings[18] }
                    .indexOf(firstChild.parent())
                    .let { "${it + 1}." }

                else -> when (list.parent()?.tagName()) {
                    strings[12] -> ""
                    else -> ""
                }
            }
        }

        /**
         * Starts at the node itself and climbs through its ancestors, returning the first Element
         * tagged strings[11] or strings[15], or null once it passes the root.
         */
        private fun parentList(node: Node): Element? {
            var result: Node? = node
            while (result != null) {
                if (result is Element && (result.tagName() == strings[11] || result.tagName() == strings[15])) {
                    return result
                }
                result = result.parent()
            }
            return null
        }

        @Composable
        fun Img(node: Node) {
            val externalResourceLoader = LocalExternalResourceLoader.current
            val url = node.attr(strings[33])
            // The bytes are held in state keyed on url, so a new url resets them to an empty array
            // until its load finishes. An empty array means nothing is drawn yet.
            val image = remember(url) { mutableStateOf(ByteArray(0)) }
            val coroutineScope = rememberCoroutineScope()
            // The load restarts whenever url changes, and writing its result into state triggers
            // recomposition.
            LaunchedEffect(url) {
                coroutineScope.launch {
                    image.value = externalResourceLoader.load(url)
                }
            }
            if (image.value.isEmpty()) return
            val skiaImage = SkiaImage.makeFromEncoded(image.value)
            // URLs ending in strings[7] are animated through a codec at a scaled size, and all
            // others are drawn as a still bitmap described by the strings[13] attribute.
            if (url.endsWith(strings[7])) {
                val widthAttr = node.attr(strings[16]).toIntOrNull()
                val heightAttr = node.attr(strings[17]).toIntOrNull()
                val ratio = skiaImage.width.toFloat() / skiaImage.height
                // The width comes from the strings[16] attribute, else the strings[17] attribute
                // times the aspect ratio, else the intrinsic width. For an 800x400 image with only
                // a height of 300, this gives 600, capped to 392, a height of 196 and both scale
                // ratios 0.49.
                val requestedWidth = widthAttr
                    ?: heightAttr?.let { (heightAttr * ratio).toInt() }
                    ?: skiaImage.width
                // Resize the GIF to avoid being too large
                val width = requestedWidth.coerceAtMost(392)
                val height = width.toFloat() / ratio
                val widthRatio = width.toFloat() / skiaImage.width
                val heightRatio = height / skiaImage.height
                val codec = Codec.makeFromData(Data.makeFromBytes(image.value))
                GifAnimation(codec, widthRatio, heightRatio)
            } else {
                Image(
                    bitmap = skiaImage.toComposeImageBitmap(),
                    contentDescription = node.attr(strings[13])
                )
            }
        }

        /**
         * Only the top gets space, and the bottom padding is always zero.
         */
        internal fun verticalPaddings(fontSize: Float, ratio: Float): PaddingValues =
            PaddingValues(top = (fontSize * ratio).dp, bottom = 0.dp)

        /**
         * Maps six decoded keys to spacing ratios, and the empty key holds the 0.25 default used
         * by Paragraph and as Header's fallback.
         */
        internal val paddingRatios: Map<String, Float> = run {
            val keys = decodeTable(
                6,
                listOf(Triple("", '\u0002', 16), Triple("", '\u0002', 39)),
                0x73,
                intArrayOf(80, 1, 29, 59, 99, 121, 115)
            )
            mapOf(
                keys[0] to 0.67f,
                keys[1] to 0.83f,
                keys[2] to 1.0f,
                keys[3] to 1.33f,
                keys[5] to 1.67f,
                keys[4] to 2.33f,
                "" to 0.25f
            )
        }

        /**
         * Holds 36 names that the composables above look up by position.
         */
        private val strings: Array<String> = decodeTable(
            36,
            listOf(Triple("", '!', 21), Triple("", '\u0005', 91)),
            0x67,
            intArrayOf(95, 106, 111, 111, 59, 108, 103)
        )

        // Each part holds length-prefixed chunks (the first length given separately),
        // every chunk XOR-masked with the part's key and a cycle of seven values.
        private fun decodeTable(
            count: Int,
            parts: List<Triple<String, Char, Int>>,
            singleMask: Int,
            cycle: IntArray
        ): Array<String> {
            // Slots are filled in order across all parts, and the final cast relies on every slot
            // having been written. An empty data string in any part returns count empty strings
            // instead.
            val result = arrayOfNulls<String>(count)
            var index = 0
            for ((data, firstLength, key) in parts) {
                if (data.isEmpty()) return Array(count) { "" }
                // The first chunk's length comes from the part's Char. Each later chunk is
                // preceded by one character giving its length.
                var length = firstLength.code
                var pos = 0
                while (true) {
                    result[index++] = decode(key, unmask(data.substring(pos, pos + length), singleMask), cycle)
                    pos += length
                    if (pos >= data.length) break
                    length = data[pos].code
                    pos++
                }
            }
            @Suppress("UNCHECKED_CAST")
            return result as Array<String>
        }

        /**
         * Only single-character chunks get the extra XOR with singleMask, and longer chunks pass
         * through unchanged.
         */
        private fun unmask(s: String, singleMask: Int): CharArray {
            val chars = s.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor singleMask).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray, cycle: IntArray): String {
            for (i in chars.indices) {
                // Each character is XORed with key XOR cycle[i % 7], so position 7 reuses the
                // first cycle value. Interning makes equal results share one String instance.
                chars[i] = (chars[i].code xor (key xor cycle[i % 7])).toChar()
            }
            return String(chars).intern()
        }
    }
}
