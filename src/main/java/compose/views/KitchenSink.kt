package compose.views

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.material.Text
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
import compose.jewel.tooltip
import jewel.Button
import jewel.Checkbox
import jewel.Dropdown
import jewel.DropdownItem
import jewel.Input
import jewel.Label
import jewel.RadioButtonGroup
import jewel.RadioItem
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
  val strings = arrayOfNulls<String>(count)
  var index = 0
  var length = firstLength
  var position = -1
  while (true) {
    if (encoded.isEmpty()) { strings.fill(""); break }
    position++
    val chars = encoded.substring(position, position + length).toCharArray()
    if (chars.size < 2) {
      chars[0] = (chars[0].code xor singleCharMask).toChar()
    }
    for (i in chars.indices) {
      chars[i] = (chars[i].code xor (key xor cycleKey(i % 7))).toChar()
    }
    strings[index++] = String(chars).intern()
    position += length
    if (position >= encoded.length) break
    length = encoded[position].code
  }
  @Suppress("UNCHECKED_CAST")
  return strings as Array<String>
}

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
    Label("Heading")
  }

  Field {
    Label("Bold text")
  }

  Field {
    Label("Italic text")
  }

  Field {
    Label("Underlined text")
  }

  Field {
    Label("Overline text")
  }

  Field {
    Label("Highlighted text")
  }

  Field {
    Label("Unordered list")
  }

  Field {
    Label("Ordered list")
  }

  Field {
    val items = remember { mutableStateMapOf<String, Boolean>().apply {
      repeat(5) {
        put("Item $it", false)
      }
    } }

    Label("Checklist")
    items.keys.sorted().forEach { item ->
      Checkbox(item, items.getValue(item), onCheckedChange = { checked ->
        items[item] = checked
      })
    }
  }

  Field {
    Label("Blockquote")
  }

  Field {
    Label("Code")
  }

  Field {
    Label("Code block")
  }

  Field {
    Label("Button")

    Spacer(Modifier.width(100.dp))

    Button("Default", onClick = {})

    Spacer(Modifier.width(16.dp))

    Button("Primary", onClick = {}, primary = true)

    Spacer(Modifier.width(16.dp))

    Button("Danger", onClick = {}, danger = true)
  }

  Field {
    KitchenSinkComposable2(this)
  }

  Field {
    KitchenSink3(this)
  }

  Field {
    KitchenSink4(this)
  }

  Field {
    KitchenSink5(this)
  }

  Field {
    ComposableSingletonsKitchenSinkKt6(this)
  }

  Field {
    ComposableSingletonsKitchenSinkKt7(this)
  }

  Field { ComposableSingletonsKitchenSinkKt8(this) }

  Field { ComposableSingletonsKitchenSinkKt9(this) }

  Field { KitchenSinkSingleton10.content(this) }

  Field { KitchenSinkSingleton11.content(this) }

  Field { KitchenSinkSingleton12.content(this) }

  Field { RadioGroupRow(this) }

  Field { ProgressRow(this) }

  Field { with(ControlsRowContent) { invoke() } }

  Field { with(ControlsTabContent) { invoke() } }

  Field { KitchenSinkComposable15(this) }

  Field { KitchenSinkComposable16(this) }

  Field { KitchenSinkComposable18() }

  Field { KitchenSinkComposable19() }

  Field { with(KitchenSinkControls2) { invoke() } }

  val checkboxState = remember { mutableStateOf(false) }

  Field {
    Checkbox(
      firstCheckboxStrings[0],
      checked = checkboxState.value,
      onCheckedChange = { checkboxState.value = it }
    )
  }

  Field {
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
    Label("Radio button")

    Spacer(Modifier.width(100.dp))

    RadioButtonGroup(
      listOf(RadioItem("enabled", true), RadioItem("disabled", false, enabled = false)),
      selectedValue = true,
      onSelect = { /* no-op */ }
    )
  }

  Field {
    Label("Dropdown")

    Spacer(Modifier.width(100.dp))

    val items = buildList {
      (1..5).map { "Item $it" }.forEach { item ->
        add(DropdownItem(item) {
          Label(item)
        })

        if (item != "Item 5") {
          add(DropdownItem.Delimiter)
        }
      }
    }

    Dropdown(items, onItemClick = { /* no-op */ }) {
      Label("Horizontal dropdown")
    }

    Dropdown(items, onItemClick = { /* no-op */ }) {
      Label("Vertical dropdown")
    }
  }

  Field {
    Label("Text field")

    Spacer(Modifier.width(100.dp))

    Input(
      placeholder = "Enter text",
      value = "",
      onInput = { /* no-op */ }
    )
  }
  
  Field {
    Label("Divider")

    Spacer(Modifier.width(100.dp))

    Box(
      Modifier
        .border(1.dp, Color.Red)
        .fillMaxWidth()
    ) {
      Divider()
    }

    Spacer(Modifier.width(16.dp))

    Box(
      Modifier
        .border(1.dp, Color.Red)
        .height(72.dp)
        .width(100.dp)
    ) {
      Divider(Modifier.fillMaxHeight().width(1.dp))
    }
  }

  Field {
    KitchenSinkControls8(this)
  }

  Field {
    ComposableSingletonsKitchenSinkKt20.content(this)
  }

  Field { ComposableSingletonsKitchenSinkKt21.content(this) }

  Field { ComposableSingletonsKitchenSinkKt22.content(this) }

  Field { ComposableSingletonsKitchenSinkKt23.content(this) }

  Field { ComposableSingletonsKitchenSinkKt24.content(this) }

  Field { KitchenSink25(this) }

  Field { KitchenSink26(this) }

  val navigator = LocalNavigator.current

  Field {
    Link(linkFieldStrings[0], onClick = {
      KitchenSinkControls9Action(navigator)()
    })
  }

  Field {
    Label("Tooltip")

    Spacer(Modifier.width(100.dp))

    Button("Right tip", onClick = {}, modifier = Modifier.tooltip("Test tooltip"))

    Spacer(Modifier.width(16.dp))

    Button("Bottom tip", onClick = {}, modifier = Modifier.tooltip("Test tooltip"))

    Spacer(Modifier.width(16.dp))

    Button("Left tip", onClick = {}, modifier = Modifier.tooltip("Test tooltip"))

    Spacer(Modifier.width(16.dp))

    Button("Top tip", onClick = {}, modifier = Modifier.tooltip("Test tooltip"))
  }
}
