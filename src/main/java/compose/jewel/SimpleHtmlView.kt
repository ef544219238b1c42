/*
 * Renders an HTML fragment as Compose UI. Jsoup parses it into nodes, and Container splits them
 * into runs of block and inline nodes. Block elements are mapped by tag name to headers,
 * paragraphs, nested containers, list items or images. Each inline run is flattened by
 * processNodes into one AnnotatedString that Content shows. Inline images are fetched
 * asynchronously through the external resource loader and registered as inline content, while link
 * annotations drive tap handling and the hand cursor. Tag names, attribute names and annotation
 * tags all come from a string table built at initialization.
 */
package compose.jewel

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material.Colors
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.pointerMoveFilter
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import com.jetbrains.toolbox.demo.LocalApplicationWindow
import com.jetbrains.toolbox.demo.LocalExternalResourceLoader
import com.jetbrains.toolbox.demo.LocalOsIntegration
import java.awt.Cursor
import jewel.getUnit
import kotlinx.coroutines.launch
import org.jetbrains.skia.Image
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node
import org.jsoup.nodes.TextNode

// String table of this file, decoded from two encoded literals at class initialization.
@Suppress("UNCHECKED_CAST")
private val strings: Array<String> = run {
    // Two sources are read in turn, the first with key 87 and the second with key 46. Each source
    // starts with a six-char chunk, and after that each chunk's length is the code of the char
    // before it.
    val table = arrayOfNulls<String>(53)
    var index = 0
    var source = ""
    var length = source.length
    var chunk = 6
    var position = -1
    var key = 87
    var last = false
    if (length == 0) return@run Array(53) { "" }
    while (true) {
        position++
        table[index++] = decode(key, toChars(source.substring(position, position + chunk)))
        position += chunk
        if (position < length) {
            // Each chunk is prefixed with its length
            chunk = source[position].code
            continue
        }
        // last is set once the first source is used up. The second pass resets position and chunk,
        // and the end of the second source stops the loop.
        if (last) break
        last = true
        source = ""
        length = source.length
        chunk = 6
        position = -1
        key = 46
    }
    table as Array<String>
}

private fun toChars(s: String): CharArray {
    val chars = s.toCharArray()
    if (chars.size < 2) {
        // Only one-char entries get this extra XOR.
        chars[0] = (chars[0].code xor 0x20).toChar()
    }
    return chars
}

private fun decode(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        val mask = when (i % 7) {
            0 -> 35
            1 -> 117
            2 -> 114
            3 -> 43
            4 -> 102
            5 -> 55
            else -> 32
        }
        // Each char is XORed with the key combined with a mask that repeats every seven positions.
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}

/**
 * Compiled once from a table entry; processNodes removes its matches from every text node.
 */
private val whitespaces = Regex(strings[14])

/**
 * Renders a simple HTML fragment.
 */
@Composable
fun SimpleHtmlView(
    html: String,
    modifier: Modifier = Modifier
) {
    val resourceLoader = LocalExternalResourceLoader.current
    // The Unit key keeps a single loader session for the life of this view, even when html
    // changes. The disposer returned here runs when the view leaves composition.
    DisposableEffect(Unit) {
        resourceLoader.startSession()
        ResourceSessionDisposer(resourceLoader)
    }
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = modifier
    ) {
        // parseBodyFragment wraps the fragment in a full document, and only the body's children
        // are rendered.
        Container(Jsoup.parseBodyFragment(html).body().childNodes())
    }
}

@Composable
internal fun ColumnScope.Container(
    nodes: List<Node>,
    modifier: Modifier = Modifier
) {
    val bodyTextStyle = MaterialTheme.typography.body1
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = modifier
    ) {
        // Consecutive inline nodes go to Content together so they flow as one text. Block nodes
        // are rendered one at a time.
        for (group in nodes.groupInlineElements()) {
            if (!group.isBlock) {
                Content(group.nodes, bodyTextStyle)
                continue
            }
            for (node in group.nodes) {
                when (node) {
                    is TextNode -> Content(listOf(node), bodyTextStyle)
                    is Element -> when (node.tagName()) {
                        // Each header gets its level and the matching typography style.
                        strings[18] -> Elements.Header(1, node.childNodes(), MaterialTheme.typography.h1)
                        strings[6] -> Elements.Header(2, node.childNodes(), MaterialTheme.typography.h2)
                        strings[47] -> Elements.Header(3, node.childNodes(), MaterialTheme.typography.h3)
                        strings[36] -> Elements.Header(4, node.childNodes(), MaterialTheme.typography.h4)
                        strings[2] -> Elements.Header(5, node.childNodes(), MaterialTheme.typography.h5)
                        strings[31] -> Elements.Header(6, node.childNodes(), MaterialTheme.typography.h6)
                        "" -> Elements.Paragraph(node.childNodes(), bodyTextStyle)
                        // These two tags share a nested container with half a unit of vertical
                        // padding.
                        strings[42], strings[41] -> Container(node.childNodes(), Modifier.padding(vertical = getUnit(0.5)))
                        strings[49] -> Container(node.childNodes())
                        strings[45] -> Content(node.childNodes(), bodyTextStyle)
                        strings[1] -> Elements.Li(node.childNodes(), bodyTextStyle)
                        strings[48] -> Elements.Img(node)
                        else -> if (node.isBlock()) Container(node.childNodes()) else Content(listOf(node), bodyTextStyle)
                    }
                    else -> {}
                }
            }
        }
    }
}

@OptIn(ExperimentalComposeUiApi::class)
@Composable
internal fun Content(
    nodes: List<Node>,
    style: TextStyle,
    modifier: Modifier = Modifier
) {
    // Nothing is drawn for an empty list or for a single blank text node, such as whitespace
    // between block tags.
    if (nodes.isEmpty() || nodes.size == 1 && nodes.first().let { it is TextNode && it.text().isNullOrBlank() }) return
    val density = LocalDensity.current
    val resourceLoader = LocalExternalResourceLoader.current
    val scope = rememberCoroutineScope()
    val baseFontSize = MaterialTheme.typography.body1.fontSize.value
    // Line size is two sp above body text; for example, a 14 sp body gives 16 sp.
    val paragraphLineSize = (baseFontSize + 2).sp

    // The map is remembered, so images loaded earlier stay registered. It starts with the
    // external-link icon under a fixed key, which with a 16 sp line gets an 18 by 16 sp
    // placeholder.
    val inlineContent =
        remember { mutableStateMapOf<String, InlineTextContent>(strings[3] to InlineTextContent(Placeholder((paragraphLineSize.value + 2).sp, paragraphLineSize, PlaceholderVerticalAlign.TextCenter), externalLinkIcon)) }

    // Returns the key to use for appendInlineContent. The first time a url is seen, it starts the
    // load and returns a placeholder key from the table. When the load ends, the url's map entry
    // is set, which as snapshot state triggers recomposition, and later calls return the url
    // itself.
    fun loadInlineImage(
        url: String,
        width: Int?,
        height: Int?
    ): String {
        if (!inlineContent.containsKey(url)) {
            scope.launch {
                val bytes = resourceLoader.load(url)
                val skiaImage = Image.makeFromEncoded(bytes)
                val aspectRatio: Float = skiaImage.width.toFloat() / skiaImage.height
                // The width attribute is used first. Failing that, height times the aspect ratio
                // is used, and failing both, the image's own pixel width. For example, an 800 by
                // 400 image with height 100 gets width 200.
                val calculatedWidth = width ?: height?.let { (it * aspectRatio).toInt() } ?: skiaImage.width
                // Width is capped at 392 dp and height follows from the aspect ratio, so an 800 by
                // 400 image with no attributes becomes 392 by 196 dp.
                val widthDp = Dp(calculatedWidth.coerceAtMost(392).toFloat())
                val heightDp = Dp(widthDp.value / aspectRatio)
                // Placeholder sizes are in sp, so the dp sizes are converted through the density
                // captured at composition.
                inlineContent[url] = InlineTextContent(Placeholder(with(density) { widthDp.toSp() }, with(density) { heightDp.toSp() }, PlaceholderVerticalAlign.TextCenter)) {
                    InlineImageContent(url, density, skiaImage, widthDp, heightDp, bytes)(it)
                }
            }
            return strings[0]
        }
        return url
    }

    val builder = AnnotatedString.Builder()
    // The text is rebuilt on every recomposition, so images whose loads have finished since the
    // last build now appear under their url keys.
    builder.processNodes(nodes, MaterialTheme.typography, MaterialTheme.colors, ::loadInlineImage)
    val text = builder.toAnnotatedString()

    val linkHandler = LocalOsIntegration.current

    fun getLinkAnnotationAtOffset(
        textLayoutResult: MutableState<TextLayoutResult?>,
        annotatedString: AnnotatedString,
        offset: Offset
    ): AnnotatedString.Range<String>? {
        // Returns null before the first layout has been stored.
        val charOffset = textLayoutResult.value?.getOffsetForPosition(offset) ?: return null
        // Only an annotation with the link tag at that exact character counts.
        return annotatedString.getStringAnnotations(charOffset, charOffset).firstOrNull { it.tag == strings[17] }
    }

    // Filled by onTextLayout and read by the tap and move handlers, which map pointer positions to
    // characters.
    val layoutResult = remember { mutableStateOf<TextLayoutResult?>(null) }

    val window = LocalApplicationWindow.current
    BasicText(
        text,
        inlineContent = inlineContent,
        style = style.copy(color = LocalContentColor.current),
        modifier = modifier.pointerInput(text) {
            // Keyed on text, so the gesture detector restarts with the new string when the content
            // changes.
            detectTapGestures(onTap = LinkClickHandler(layoutResult, text, linkHandler, strings[17]))
        }.pointerMoveFilter(
            onMove = { offset ->
                val newCursor = if (getLinkAnnotationAtOffset(layoutResult, text, offset) != null) Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) else Cursor.getDefaultCursor()

                if (window.window?.cursor != newCursor) {
                    // Assigned only when it differs, so the window cursor is not reset on every
                    // move.
                    window.window?.cursor = newCursor
                }

                // Return false to propagate the event to the other handlers
                false
            },
            onExit = {
                window.window?.cursor = Cursor.getDefaultCursor()
                false
            },
        ),
        onTextLayout = { layoutResult.value = it },
    )
}

/**
 * Appends the nodes depth-first into the builder. Each style or annotation push is matched by a
 * pop after the children, which keeps nesting balanced. Unlisted elements contribute only their
 * children's text.
 */
private fun AnnotatedString.Builder.processNodes(
    nodes: List<Node>,
    typography: Typography,
    colors: Colors,
    addInlineImage: (String, Int?, Int?) -> String,
) {
    var lastNode: Node? = null
    for (node in nodes) {
        when (node) {
            is TextNode -> {
                // Leading whitespace is kept only after inline content that does not end with a space
                val text = if (lastNode != null && lastNode.let { it as? TextNode }?.text()?.endsWith(' ') != true && lastNode.let { it as? Element }?.tagName() != strings[19]) {
                    node.text().replace(whitespaces, "")
                }
                else {
                    // trimStart applies at the start of a run, after a text node ending in a
                    // space, or after the element named by the table entry checked above.
                    node.text().replace(whitespaces, "").trimStart()
                }
                // Blank results are skipped, so whitespace-only nodes add nothing.
                if (text.isNotBlank()) append(text)
            }
            is Element -> {
                when (node.tagName()) {
                    strings[46], "" -> {
                        pushStyle(SpanStyle(fontWeight = FontWeight.Bold))
                        processNodes(node.childNodes(), typography, colors, addInlineImage)
                        pop()
                    }
                    "", strings[13] -> {
                        pushStyle(SpanStyle(fontStyle = FontStyle.Italic))
                        processNodes(node.childNodes(), typography, colors, addInlineImage)
                        pop()
                    }
                    strings[10] -> {
                        // This tag becomes a line break.
                        append("\n")
                    }

                    "" -> {
                        // A link is drawn in the secondary color with an annotation holding the
                        // attribute value. The annotation covers the children and the trailing
                        // icon, and the two pops close the annotation and then the style.
                        pushStyle(SpanStyle(color = colors.secondary))
                        pushStringAnnotation(strings[27], node.attr(strings[44]))
                        processNodes(node.childNodes(), typography, colors, addInlineImage)
                        appendInlineContent(strings[21])
                        pop()
                        pop()
                    }

                    strings[5] -> {
                        val src = node.attr(strings[22])
                        // Non-numeric size attributes become null. The returned key is the url
                        // once its image is loaded, and the placeholder key before that.
                        val imageSource = addInlineImage(
                            src,
                            node.attr(strings[11]).toIntOrNull(),
                            node.attr(strings[51]).toIntOrNull()
                        )
                        // Empty alt text falls back to a table entry, which is used as the
                        // alternate text of the inline content.
                        node.attr(strings[40]).let { alt -> appendInlineContent(imageSource, alt.ifEmpty { strings[38] }) }
                    }

                    else -> {
                        processNodes(node.childNodes(), typography, colors, addInlineImage)
                    }
                }
            }
        }
        lastNode = node
    }

}

/**
 * Text nodes and other non-elements count as inline.
 */
private val Node.isBlock: Boolean get() = (this as? Element)?.isBlock() ?: false

// Splits the nodes into consecutive runs of block and inline nodes
private fun List<Node>.groupInlineElements(): List<NodeGroup> {
    // Each node pops the last group and pushes it back, opening a new group when the block flag
    // changes. For example, text, div, div, span gives inline[text], block[div, div],
    // inline[span].
    val result = mutableListOf<NodeGroup>()
    forEach {
        val group = result.removeLastOrNull()
        if (group == null) {
            result.add(NodeGroup(it.isBlock, mutableListOf(it)))
        } else if (group.isBlock xor it.isBlock) {
            result.add(group)
            result.add(NodeGroup(it.isBlock, mutableListOf(it)))
        } else {
            group.nodes.add(it)
            result.add(group)
        }
    }
    return result
}

/**
 * isBlock tells Container whether to render the nodes one by one or as a single text run.
 */
private class NodeGroup(val isBlock: Boolean, val nodes: MutableList<Node>)
