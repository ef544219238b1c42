/*
 * Builds a demo screen that stacks one example of each UI control, wrapped in the `View`
 * container. Every example sits in its own `Field` row. A few labels are not literal strings; they
 * come from lazily decoded string tables built by `decodeStrings`. State is kept with `remember`:
 * a map for the checklist and one boolean that two checkboxes share. The link row reads the
 * navigator once and pushes a route when clicked.
 */
package compose.views

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import components.layout.View
import compose.components.Link
import jewel.Checkbox
import jewel.getUnit
import navigation.LocalNavigator

// Decodes a string table whose entries are XOR-encoded and each preceded by its length.
private fun decodeStrings(
  encoded: String,
  firstLength: Int,
  count: Int,
  key: Int,
  singleCharMask: Int,
  cycleKey: (Int) -> Int,
): Array<String> {
  // Entries are written in order into `count` slots; `index` says which slot comes next.
  val strings = arrayOfNulls<String>(count)
  var index = 0
  var length = firstLength
  // Starts at -1 so the first increment lands on 0. Later passes step over the length char that
  // sits before each entry.
  var position = -1
  while (true) {
    // An empty input fills every slot with "" and stops, so `substring` never runs past the end.
    if (encoded.isEmpty()) { strings.fill(""); break }
    position++
    val chars = encoded.substring(position, position + length).toCharArray()
    // A one-char entry gets an extra XOR with `singleCharMask` before the shared pass below.
    if (chars.size < 2) {
      chars[0] = (chars[0].code xor singleCharMask).toChar()
    }
    for (i in chars.indices) {
      // Each char is XORed with `key xor cycleKey(i % 7)`, so the per-char key repeats every 7
      // chars and `cycleKey` only ever sees 0..6.
      chars[i] = (chars[i].code xor (key xor cycleKey(i % 7))).toChar()
    }
    // Interning makes equal decoded strings share one instance.
    strings[index++] = String(chars).intern()
    position += length
    // The loop ends when the read position passes the end of the input.
    if (position >= encoded.length) break
    // The char right after an entry holds the next entry's length as its char code.
    length = encoded[position].code
  }
  // The unchecked cast relies on the loop having written all `count` slots.
  @Suppress("UNCHECKED_CAST")
  return strings as Array<String>
}

/**
 * `lazy` runs the decoding on first access only and keeps the result. The `when` gives cycle
 * values for positions 0..5, and `else` covers position 6.
 */
private val firstCheckboxStrings by lazy {
  decodeStrings("", 8, 3, 56, 0x30) {
    when (it) {
      0 -> 42
      1 -> 107
      2 -> 76
      3 -> 107
      4 -> 119
      5 -> 25
      else -> 48
    }
  }
}

/**
 * Same scheme with two entries and its own key, mask and cycle values; only entry 0 is read below.
 */
private val secondCheckboxStrings by lazy {
  decodeStrings("", 17, 2, 49, 8) {
    when (it) {
      0 -> 55
      1 -> 74
      2 -> 43
      3 -> 14
      4 -> 110
      5 -> 71
      else -> 8
    }
  }
}

/**
 * Decoded on first use, like the tables above; entry 0 labels the navigation link.
 */
private val linkFieldStrings by lazy {
  decodeStrings("", 23, 2, 104, 0x76) {
    when (it) {
      0 -> 110
      1 -> 117
      2 -> 67
      3 -> 74
      4 -> 50
      5 -> 15
      else -> 118
    }
  }
}

@Composable
fun KitchenSink() = View {
  Controls()
}

/**
 * Lays each example out as a full-width row with vertical padding only (default `getUnit(1)`),
 * aligned to the start and the top. `content` runs with `RowScope` as receiver, so helpers that
 * take a `RowScope` get `this`.
 */
@Composable
private fun Field(
  padding: Dp = getUnit(1),
  content: @Composable RowScope.() -> Unit,
) {
  Row(
    Modifier
      .padding(vertical = padding, horizontal = 0.dp)
      .fillMaxWidth(),
    horizontalArrangement = Arrangement.Start,
    verticalAlignment = Alignment.Top,
    content
  )
}

@Composable
fun Controls() {
  Field {
    Text("Text")
  }

  Field {
    Heading("Heading")
  }

  Field {
    BoldText("Bold text")
  }

  Field {
    ItalicText("Italic text")
  }

  Field {
    UnderlinedText("Underlined text")
  }

  Field {
    OverlineText("Overline text")
  }

  Field {
    HighlightedText("Highlighted text")
  }

  Field {
    UnorderedList("Unordered list", List(3) { "Item $it" })
  }

  Field {
    OrderedList("Ordered list", List(3) { "Item $it" })
  }

  Field {
    // `remember` keeps the map across recompositions, and the state map makes each write trigger
    // recomposition. It starts with five unchecked items.
    val items = remember { mutableStateMapOf<String, Boolean>().apply {
      repeat(5) {
        put("Item $it", false)
      }
    } }

    CheckboxList(
      "Checklist",
      items = items.mapKeys { it.key },
      onCheckedChange = { item, checked ->
        items[item] = checked
      }
    )
  }

  Field {
    Blockquote("Blockquote")
  }

  Field {
    Code("Code")
  }

  Field {
    CodeBlock("Code block")
  }

  Field {
    Heading("Button")

    Spacer(100.dp)

    Button(onClick = {}) {
      BoldText("Default")
    }

    Spacer(16.dp)

    Button(onClick = {}, type = Button.Type.primary) {
      BoldText("Primary")
    }

    Spacer(16.dp)

    Button(onClick = {}, type = Button.Type.danger) {
      BoldText("Danger")
    }
  }

  Field {
    // Passes the row's `RowScope` to helpers that need it to place their children.
    KitchenSinkPrimaryDangerButton(this)
  }

  Field {
    KitchenSinkDisabledDangerTextButton(this)
  }

  Field {
    KitchenSinkLinkButton(this)
  }

  Field {
    KitchenSinkDisabledLinkButton(this)
  }

  Field {
    KitchenSinkDangerLinkButton(this)
  }

  Field {
    KitchenSinkLabel(this)
  }

  Field { KitchenSinkLink(this) }

  Field { KitchenSinkDisabledLink(this) }

  Field { KitchenSinkExternalLink.content(this) }

  Field { KitchenSinkToggles.content(this) }

  Field { KitchenSinkButton.content(this) }

  Field { RadioGroupRow(this) }

  Field { ProgressRow(this) }

  Field { with(ControlsRowContent) { invoke() } }

  Field { with(ControlsTabContent) { invoke() } }

  Field { KitchenSinkDisabledInput(this) }

  Field { KitchenSinkErrorInput(this) }

  Field { KitchenSinkComposable18() }

  Field { KitchenSinkComposable19() }

  Field { with(KitchenSinkControls2) { invoke() } }

  // Declared outside any `Field` so both checkboxes below read the same value. The disabled one
  // mirrors the enabled one.
  val checkboxState = remember { mutableStateOf(false) }

  Field {
    Checkbox(
      firstCheckboxStrings[0],
      checked = checkboxState.value,
      onCheckedChange = { checkboxState.value = it }
    )
  }

  Field {
    // Disabled with a no-op callback, so it only shows what the first checkbox set.
    Checkbox(
      secondCheckboxStrings[0],
      checked = checkboxState.value,
      onCheckedChange = { /* no-op */ },
      enabled = false
    )
  }

  Field {
    KitchenSinkControls5.content(this)
  }

  Field {
    KitchenSinkControls6()(this)
  }

  Field {
    Heading("Radio button")

    Spacer(100.dp)

    RadioButton(
      "enabled",
      checked = true,
      onCheckedChange = { /* no-op */ }
    )

    RadioButton(
      "disabled",
      checked = false,
      onCheckedChange = { /* no-op */ },
      enabled = false
    )
  }

  Field {
    Heading("Dropdown")

    Spacer(100.dp)

    Dropdown(
      selectedIndex = 0,
      onIndexChange = { /* no-op */ },
      label = "Horizontal dropdown",
    ) {
      (1..5).map { "Item $it" }.forEach { item ->
        Item(
          key = item,
          label = item,
          onClick = { /* no-op */ },
        )

        // Puts a divider between items but not after the last one. The literal must match the last
        // value of `1..5`, so a change to the range must change it too.
        if (item != "Item 5") {
          Divider.Horizontal()
        }
      }
    }

    Dropdown(
      selectedIndex = 0,
      onIndexChange = { /* no-op */ },
      label = "Vertical dropdown",
      orientation = Orientation.Vertical,
    ) {
      (1..5).map { "Item $it" }.forEach { item ->
        Item(
          key = item,
          label = item,
          onClick = { /* no-op */ },
        )

        if (item != "Item 5") {
          Divider.Horizontal()
        }
      }
    }
  }

  Field {
    Heading("Text field")

    Spacer(100.dp)

    TextField(
      placeholder = "Enter text",
      value = "",
      onValueChange = { /* no-op */ }
    )
  }
  
  Field {
    Heading("Divider")

    Spacer(100.dp)

    // The red border shows the bounds the divider fills.
    Box(
      Modifier
        .border(1.dp, Color.Red)
        .fillMaxWidth()
    ) {
      Divider.Horizontal()
    }

    Spacer(16.dp)

    // A fixed 72dp by 100dp box gives the vertical divider a height to span.
    Box(
      Modifier
        .border(1.dp, Color.Red)
        .height(72.dp)
        .width(100.dp)
    ) {
      Divider.Vertical()
    }
  }

  Field {
    KitchenSinkControls8(this)
  }

  Field {
    KitchenSinkDisabledButton.content(this)
  }

  Field { KitchenSinkPrimaryButton.content(this) }

  Field { KitchenSinkDisabledPrimaryButton.content(this) }

  Field { KitchenSinkDangerButton.content(this) }

  Field { KitchenSinkDisabledDangerButton.content(this) }

  Field { KitchenSinkTextButton(this) }

  Field { KitchenSinkDisabledTextButton(this) }

  // Read in `Controls` itself, outside the row lambdas; the link's `onClick` then captures it.
  val navigator = LocalNavigator.current

  Field {
    // Clicking pushes a fixed route string onto the navigator.
    Link(linkFieldStrings[0], onClick = {
      navigator.push("/jewel-storybook/docs/component=Link&kind=Components&path=%2F%20Components")
    })
  }

  Field {
    Heading("Tooltip")

    Spacer(100.dp)

    // Four tooltips cover right, bottom, left and top, in that order, each placed on a button and
    // separated by 16dp spacers.
    Tooltip(
      "Test tooltip",
      position = Tooltip.Position.right,
      content = {
        Button(onClick = {}) {
          BoldText("Right tip")
        }
      }
    )

    Spacer(16.dp)

    Tooltip(
      "Test tooltip",
      position = Tooltip.Position.bottom,
      content = {
        Button(onClick = {}) {
          BoldText("Bottom tip")
        }
      }
    )

    Spacer(16.dp)

    Tooltip(
      "Test tooltip",
      position = Tooltip.Position.left,
      content = {
        Button(onClick = {}) {
          BoldText("Left tip")
        }
      }
    )

    Spacer(16.dp)

    Tooltip(
      "Test tooltip",
      position = Tooltip.Position.top,
      content = {
        Button(onClick = {}) {
          BoldText("Top tip")
        }
      }
    )
  }
}
