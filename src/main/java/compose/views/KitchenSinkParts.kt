/*
 * Maps the kitchen sink's component vocabulary onto Material text, jewel widgets and Compose
 * layout. Text styles all derive from body1 through body(), with per-style copies that change
 * weight, style, decoration or font family. Dropdown collects its entries by running a
 * DropdownScope builder, which keeps a label list and a parallel click list that the Select
 * callback indexes into. Navigator.push ignores its path and always runs
 * KitchenSinkControls9Action on the navigator.
 */
package compose.views

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.TooltipArea
import androidx.compose.foundation.TooltipPlacement
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.ContentAlpha
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import compose.jewel.Elements
import compose.jewel.RichTooltip
import compose.navigation.Navigator
import jewel.Checkbox
import jewel.DropdownItem
import jewel.Input
import jewel.Label
import jewel.RadioButtonGroup
import jewel.RadioItem
import jewel.Select
import jewel.unit
import org.jsoup.nodes.TextNode
import androidx.compose.foundation.layout.Spacer as LayoutSpacer
import androidx.compose.material.Divider as MaterialDivider
import androidx.compose.material.Text as MaterialText
import jewel.Button as JewelButton

// The UI kit's parts as the kitchen sink names them.

@Composable
private fun body(): TextStyle = MaterialTheme.typography.body1

/**
 * Used by Code and CodeBlock. It is an 8% tint of onSurface, so it follows the theme's colors.
 */
@Composable
private fun codeBackground() = MaterialTheme.colors.onSurface.copy(alpha = 0.08f)

@Composable
fun Text(text: String) = MaterialText(text, style = body())

@Composable
fun Heading(text: String) = Elements.Header(4, listOf(TextNode(text)), MaterialTheme.typography.h4)

@Composable
fun BoldText(text: String) = MaterialText(text, style = body().copy(fontWeight = FontWeight.Bold))

@Composable
fun ItalicText(text: String) = MaterialText(text, style = body().copy(fontStyle = FontStyle.Italic))

@Composable
fun UnderlinedText(text: String) = MaterialText(text, style = body().copy(textDecoration = TextDecoration.Underline))

@Composable
fun OverlineText(text: String) {
    // Read outside drawBehind because the draw lambda is not composable and cannot read
    // MaterialTheme.
    val color = MaterialTheme.colors.onSurface
    // The line is drawn at y 0 across the full width, 1 dp thick, above the text.
    MaterialText(
        text,
        Modifier.drawBehind { drawLine(color, Offset.Zero, Offset(size.width, 0f), 1.dp.toPx()) },
        style = MaterialTheme.typography.overline,
    )
}

@Composable
fun HighlightedText(text: String) =
    MaterialText(text, Modifier.background(MaterialTheme.colors.primary.copy(alpha = 0.25f)), style = body())

@Composable
fun UnorderedList(title: String, items: List<String>) = TextList(title, items) { "\u2022" }

/**
 * Markers are one-based; for example, index 0 gives "1." and index 2 gives "3.".
 */
@Composable
fun OrderedList(title: String, items: List<String>) = TextList(title, items) { "${it + 1}." }

/**
 * Each item row is indented by 1 unit, and its marker takes a fixed 2-unit column so that the item
 * texts line up.
 */
@Composable
private fun TextList(title: String, items: List<String>, marker: (Int) -> String) = Column {
    Text(title)
    items.forEachIndexed { index, item ->
        Row(Modifier.padding(start = 1.unit)) {
            MaterialText(marker(index), Modifier.width(2.unit), style = body())
            Text(item)
        }
    }
}

@Composable
fun CheckboxList(title: String, items: Map<String, Boolean>, onCheckedChange: (String, Boolean) -> Unit) = Column {
    Text(title)
    // The map's iteration order sets the checkbox order, and each toggle reports the item's key
    // and its new state.
    items.forEach { (item, checked) -> Checkbox(item, checked, { onCheckedChange(item, it) }) }
}

/**
 * IntrinsicSize.Min gives the row a finite height, so the fillMaxHeight bar matches the height of
 * the text.
 */
@Composable
fun Blockquote(text: String) = Row(Modifier.height(IntrinsicSize.Min)) {
    Box(Modifier.width(0.5.unit).fillMaxHeight().background(MaterialTheme.colors.onSurface.copy(alpha = ContentAlpha.disabled)))
    MaterialText(text, Modifier.padding(horizontal = 1.unit, vertical = 0.5.unit), style = body().copy(fontStyle = FontStyle.Italic))
}

@Composable
fun Code(text: String) = MaterialText(
    text,
    Modifier.background(codeBackground(), MaterialTheme.shapes.small).padding(horizontal = 0.5.unit),
    style = body().copy(fontFamily = FontFamily.Monospace),
)

@Composable
fun CodeBlock(text: String) = Box(Modifier.fillMaxWidth().background(codeBackground(), MaterialTheme.shapes.small).padding(1.unit)) {
    MaterialText(text, style = body().copy(fontFamily = FontFamily.Monospace))
}

@Composable
fun Spacer(width: Dp) = LayoutSpacer(Modifier.width(width))

object Button {
    enum class Type { default, primary, danger }
}

/**
 * Passes an empty text to jewel Button and draws content instead. The default type sets neither
 * the primary nor the danger flag.
 */
@Composable
fun Button(onClick: () -> Unit, type: Button.Type = Button.Type.default, content: @Composable RowScope.() -> Unit) =
    JewelButton("", onClick, primary = type == Button.Type.primary, danger = type == Button.Type.danger, content = content)

/**
 * Builds a one-item RadioButtonGroup and passes checked and onCheckedChange straight through, with
 * 2 units of end padding.
 */
@Composable
fun RadioButton(text: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit, enabled: Boolean = true) =
    RadioButtonGroup(
        listOf(RadioItem(text, true, enabled = enabled)), checked, onCheckedChange, Modifier.padding(end = 2.unit),
    )

typealias Orientation = androidx.compose.foundation.gestures.Orientation

/** Collects a [Dropdown]'s items and dividers. */
class DropdownScope internal constructor() {
    internal val items = mutableListOf<DropdownItem<Int>>()
    internal val clicks = mutableListOf<() -> Unit>()
    val Divider = Dividers()

    /**
     * The key is ignored, and the item's value is clicks.size before appending. So the first item
     * gets 0 and the next gets 1, even if a divider sits between them.
     */
    fun Item(@Suppress("UNUSED_PARAMETER") key: String, label: String, onClick: () -> Unit) {
        items += DropdownItem(label, clicks.size)
        clicks += onClick
    }

    inner class Dividers {
        fun Horizontal() {
            // Adds only to items, not to clicks, so a divider shifts item positions but not the
            // values that Item assigns.
            items += DropdownItem.Delimiter
        }
    }
}

/** A [Select] of the items [content] adds, with its [label] beside or above it. */
@Composable
fun Dropdown(
    selectedIndex: Int,
    onIndexChange: (Int) -> Unit,
    label: String,
    orientation: Orientation = Orientation.Horizontal,
    content: DropdownScope.() -> Unit,
) {
    // A fresh scope is built on every recomposition, so items and clicks always reflect the
    // current content.
    val scope = DropdownScope().apply(content)
    val select = @Composable {
        // The callback's value is used as an index into clicks; onIndexChange runs first, then
        // that item's onClick.
        Select(scope.items, selectedIndex, { onIndexChange(it); scope.clicks[it]() }, Modifier.padding(horizontal = 1.unit))
    }
    // Horizontal puts the label and select on one vertically centered row; any other orientation
    // stacks them.
    if (orientation == Orientation.Horizontal) {
        Row(verticalAlignment = Alignment.CenterVertically) { Label(label); select() }
    } else {
        Column { Label(label); select() }
    }
}

/**
 * Forwards to jewel Input, passing value and placeholder through and onValueChange as onInput.
 */
@Composable
fun TextField(placeholder: String, value: String, onValueChange: (String) -> Unit) =
    Input(value, onInput = onValueChange, placeholder = placeholder)

object Divider {
    @Composable
    fun Horizontal() = MaterialDivider()

    @Composable
    fun Vertical() = MaterialDivider(Modifier.fillMaxHeight().width(1.dp))
}

object Tooltip {
    /**
     * Each position carries one alignment, which Tooltip uses for both the anchor and the
     * placement.
     */
    enum class Position(val alignment: Alignment) {
        right(Alignment.CenterEnd), bottom(Alignment.BottomCenter), left(Alignment.CenterStart), top(Alignment.TopCenter)
    }
}

/**
 * Places the RichTooltip with position.alignment on both sides of ComponentRect; for example,
 * bottom aligns BottomCenter to BottomCenter.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun Tooltip(text: String, position: Tooltip.Position, content: @Composable () -> Unit) = TooltipArea(
    { RichTooltip { MaterialText(text) } },
    tooltipPlacement = TooltipPlacement.ComponentRect(position.alignment, position.alignment),
    content = content,
)

/** The storybook's [path] has no screen here; the link opens the screen the kitchen sink's link action names. */
internal fun Navigator.push(@Suppress("UNUSED_PARAMETER") path: String) = KitchenSinkControls9Action(this)()
