/*
 * Keeps the current screen and main-page tab as Compose state, plus a stack of screens to return
 * to. Both navigate and back run onBeforeNavigate, swap current, then report the from/to pair
 * through onAfterNavigate. changeTab only acts while the main screen is shown. The file also holds
 * the CompositionLocal for the navigator, a helper for the back-button label, and routines that
 * build strings by XOR-ing characters against a key and a seven-entry table.
 */
package navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.manager.StorageManager
import compose.navigation.Navigator

class NavigatorImpl(
  initialScreen: Screen? = null,
  storageManager: StorageManager,
  private val onBeforeNavigate: () -> Unit = {},
  private val onAfterTabChange: (Tab) -> Unit = {},
  private val onAfterNavigate: (context: NavigationContext) -> Unit = {}
) : Navigator {
  // Screens to return to, newest last; only screens whose canGoBack is true are pushed, and back
  // pops them.
  private val undoStack = mutableListOf<Screen>()

  override val current: MutableState<Screen> = mutableStateOf(initialScreen ?: Screen.Main)

  // Starts from the stored tab; changes are reported through onAfterTabChange but not written back
  // to storage by this class.
  override var mainPageTab: Tab by mutableStateOf(storageManager.storage.selectedMainPageTab)
    private set

  override val previousScreen: Screen?
    get() = undoStack.lastOrNull()

  override fun navigate(screen: Screen, eventGenerator: EventGenerator) {
    // A matching id is a no-op: no callbacks fire and the stack is unchanged, even if the screen
    // object differs.
    if (current.value.id == screen.id) return
    if (current.value.canGoBack) {
      undoStack.add(current.value)
    }
    onBeforeNavigate()
    val from = current.value
    current.value = screen
    onAfterNavigate(NavigationContext(from, screen, eventGenerator))
  }

  override fun changeTab(tab: Tab?) {
    if (current.value == Screen.Main) {
      onBeforeNavigate()
      // Without an explicit tab, toggle between the two main page tabs
      mainPageTab = tab ?: when (mainPageTab) {
        Tab.Tools -> Tab.Projects
        Tab.Projects -> Tab.Tools
      }
      onAfterTabChange(mainPageTab)
    }
  }

  override fun back(eventGenerator: EventGenerator) {
    // An empty stack falls back to Main, so calling back on Main still fires both callbacks; the
    // screen being left is not pushed, so there is no forward history.
    val screen = undoStack.removeLastOrNull() ?: Screen.Main
    onBeforeNavigate()
    val from = current.value
    current.value = screen
    onAfterNavigate(NavigationContext(from, screen, eventGenerator))
  }
}

private var seedValue: Int = 115

fun setSeed(value: Int) {
    seedValue = value
}

fun seed(): Int = seedValue

/**
 * Yields 0 for any seed other than 0.
 */
fun seedCheck(): Int = if (seed() == 0) 44 else 0

private val STRINGS_TABLE = intArrayOf(17, 11, 94, 16, 8, 40, 55)
// Encoded string table: two segments of length-prefixed chunks, each segment with its own key
private val strings: Array<String> = Array(5) { "" }.also {
    val next = decodeSegment("", 15, 18, it, 0, STRINGS_TABLE, 0x37)
    decodeSegment("", 4, 84, it, next, STRINGS_TABLE, 0x37)
}

/**
 * There is no default navigator, so reading this without a provider throws.
 */
val LocalNavigator: ProvidableCompositionLocal<Navigator> = compositionLocalOf {
    throw IllegalStateException(decode(123, toChars("", 0x43), MESSAGE_TABLE).toString())
}

@Composable
fun getBackLabel(navigator: Navigator): String {
    val i18n = LocalI18n.current
    // When going back lands on Main, the label is the translated name of the active tab rather
    // than a screen title.
    return if (navigator.previousScreen == Screen.Main) {
        i18n.tr(navigator.mainPageTab.name)
    } else {
        navigator.previousScreen?.getTitle() ?: i18n.tr(strings[3])
    }
}

private val MESSAGE_TABLE = intArrayOf(47, 41, 83, 80, 9, 123, 67)

// Decodes chunks from data into target starting at start; returns the next free index
private fun decodeSegment(
    data: String,
    firstLength: Int,
    key: Int,
    target: Array<String>,
    start: Int,
    table: IntArray,
    mask: Int
): Int {
    if (data.isEmpty()) return target.size
    var count = start
    var length = firstLength
    var index = -1
    // The first chunk has firstLength chars and each later chunk is preceded by one char whose
    // code is its length; e.g. firstLength 3 over 6 chars reads 0–2, takes data[3].code (say 2),
    // reads 4–5 and returns start + 2.
    while (true) {
        index++
        target[count++] = decode(key, toChars(data.substring(index, index + length), mask), table)
        index += length
        if (index >= data.length) {
            return count
        }
        length = data[index].code
    }
}

private fun toChars(s: String, mask: Int): CharArray {
    val chars = s.toCharArray()
    // Only single-character strings get the extra mask XOR; longer ones pass through unchanged.
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor mask).toChar()
    }
    return chars
}

private fun decode(key: Int, chars: CharArray, table: IntArray): String {
    for (i in chars.indices) {
        // Each position uses key XOR table[i % 7], so the table needs at least seven entries.
        chars[i] = (chars[i].code xor (key xor table[i % 7])).toChar()
    }
    // Interned so equal results share one instance.
    return String(chars).intern()
}
