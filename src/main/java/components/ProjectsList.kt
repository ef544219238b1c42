/*
 * Shows a list of projects filtered by a search text. Favourites come first under a sticky header,
 * and each project is a row with an icon, name, path, favourite toggle and dropdown menu. The rows
 * go to LazyColumnWithKeyboardNavigation, which keeps the keyboard selection as an index plus a
 * key in Compose state. Every change to that selection runs in a coroutine holding one Mutex, so
 * keyboard actions apply one at a time in the order they arrive. Opening, hiding, toggling
 * favourite and choosing the default open item are sent to the application or settings manager
 * from coroutines. Labels come from several string tables, each filled at load by unpackStrings
 * with its own key and mask function.
 */
package components

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Divider
import androidx.compose.material.Icon as MaterialIcon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry.ProjectJson
import com.jetbrains.toolbox.datamodel.OpenItem
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalSettingsManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.demo.LocalThemeManager
import com.jetbrains.toolbox.i18n.tra
import compose.components.BottomBlinker
import compose.components.ColumnHeader
import compose.components.DEFAULT_BLINKER_HEIGHT
import compose.components.DEFAULT_TAB_HEIGHT
import compose.components.TopBlinker
import compose.components.decorations.SecondaryText
import compose.components.decorations.hoverable
import compose.jewel.Cursor
import compose.jewel.cursor
import compose.jewel.shortcut
import compose.jewel.tooltip
import compose.navigation.Hotkey
import compose.navigation.projectAddToFavorites
import compose.navigation.projectHide
import jewel.Dropdown
import jewel.DropdownItem
import jewel.IconButton
import jewel.ImageFromDataUrl
import jewel.LinkButton
import jewel.MoreIcon
import jewel.MoreIconHoverIndication
import jewel.icons.Icon
import jewel.icons.icon.Checkmark
import jewel.icons.icon.Favorite
import jewel.icons.icon.FavoriteOutlined
import jewel.unit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import navigation.LocalNavigator
import navigation.Screen
import org.tinylog.kotlin.Logger
import org.xnap.commons.i18n.I18n
import unnamed.APP_HORIZONTAL_PADDING
import unnamed.DisposableShortcutSubscription
import unnamed.HOVER_BACKGROUND
import unnamed.breakable

/**
 * Both segments are appended to one list, so indices of the second segment continue after the last
 * index of the first.
 */
private val strings: List<String> = ArrayList<String>().also {
    unpackStrings("", '6'.code, 104, ::mainMask, it)
    unpackStrings("", '2'.code, 46, ::mainMask, it)
}

private val favoritesHeaderStrings: List<String> = ArrayList<String>().also {
    unpackStrings("", '\t'.code, 90, ::favoritesHeaderMask, it)
}

private val openItemStrings: List<String> = ArrayList<String>().also {
    unpackStrings("", '\u000f'.code, 127, ::openItemMask, it)
}

/**
 * These two segments share one mask function but use different keys.
 */
private val hideItemStrings: List<String> = ArrayList<String>().also {
    unpackStrings("", '\u000b'.code, 91, ::hideItemMask, it)
    unpackStrings("", '\u001d'.code, 28, ::hideItemMask, it)
}

private val menuStrings: List<String> = ArrayList<String>().also {
    unpackStrings("", '\u0004'.code, 62, ::menuMask, it)
}

@Composable
fun ProjectsList(projects: List<ApplicationManagerModelProjectEntry>, filter: String = "") {
    val i18n = LocalI18n.current
    val applicationManager = LocalApplicationManager.current
    val statisticsManager = LocalStatisticsManager.current
    // An empty filter keeps every project. Otherwise the name or display path must contain the
    // text, ignoring case.
    val filteredList = projects.filter { it.project.matches(filter) }
    if (filteredList.isEmpty()) {
        NoProjects(filter)
    } else {
        // partition keeps the input order within each group, so both favourites and the others
        // stay in the order the caller passed.
        val (favoriteList, unfavoriteList) = filteredList.partition { it.project.favorite }
        val scope = rememberCoroutineScope()
        // The saved scroll state is keyed on the match count, so a new LazyListState at the top is
        // created whenever filtering changes how many projects match.
        val columnState = rememberSaveable(filteredList.size, saver = LazyListState.Saver) { LazyListState() }
        Box(contentAlignment = Alignment.TopStart) {
            // The top fade shows when there is no favourites block, or once the first visible
            // index is past the favourites. For example, with 2 favourites the header, two rows
            // and the divider use indices 0 to 3, so the fade appears once index 3 or later is
            // first.
            if (favoriteList.isEmpty() || columnState.firstVisibleItemIndex > favoriteList.size)
                TopBlinker(DEFAULT_BLINKER_HEIGHT)
            // Any search text preselects the first non-header row, so Enter opens it without
            // moving the selection first.
            LazyColumnWithKeyboardNavigation(
                buildList {
                    if (favoriteList.isNotEmpty()) {
                        // The selection is found again by key, so headers use fixed table entries
                        // and rows use the project's full path. If two items share a key,
                        // indexOfFirst picks the earlier one.
                        add(ListItem(strings[21], true) {
                            ColumnHeader(
                                i18n.tr(favoritesHeaderStrings[0]),
                                modifier = Modifier.background(MaterialTheme.colors.surface)
                            )
                        })
                        for (project in favoriteList) {
                            add(ListItem(project.project.fullPath, false, {
                                // The Enter path records a keyboard launch. The mouse path in
                                // Project records its own event with the mouse generator.
                                statisticsManager.event(Counters.UI.Projects, EventAction.Launch + EventGenerator.Keyboard)
                                // openProject suspends, so it runs in the list's remembered scope,
                                // which is cancelled when the list leaves the composition.
                                scope.launch { openProject(applicationManager, project) }
                            }) { current ->
                                Project(project, current, filter)
                            })
                        }
                        // The divider is added only when both groups have projects, so a list of
                        // only favourites ends with the last favourite.
                        if (unfavoriteList.isNotEmpty()) add(ListItem(strings[33], true) { Divider() })
                    }
                    for (project in unfavoriteList) {
                        add(ListItem(project.project.fullPath, false, {
                            statisticsManager.event(Counters.UI.Projects, EventAction.Launch + EventGenerator.Keyboard)
                            scope.launch { openProject(applicationManager, project) }
                        }) { current ->
                            Project(project, current, filter)
                        })
                    }
                },
                columnState,
                filter.isNotEmpty()
            )
            // It is placed after the column so it draws over the last rows, and Blinker also
            // raises it with zIndex.
            BottomBlinker(DEFAULT_BLINKER_HEIGHT)
        }
    }
}

/**
 * Shown both when there are no projects and when the filter matches none. The link to the tools
 * tab and the text after it appear only when there is no filter.
 */
@Composable
private fun NoProjects(filter: String) {
    val navigator = LocalNavigator.current
    val statisticsManager = LocalStatisticsManager.current
    val i18n = LocalI18n.current
    val scope = rememberCoroutineScope()
    Column(
        Modifier
            .fillMaxSize()
            .padding(bottom = DEFAULT_TAB_HEIGHT),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Text(i18n.tr(strings[25]), style = MaterialTheme.typography.subtitle1)
        if (filter.isEmpty()) {
            Spacer(Modifier.height(1.unit))
            val secondaryLinkStyle = MaterialTheme.typography.body2
            Row(verticalAlignment = Alignment.Top) {
                LinkButton(
                    i18n.tr(strings[9]), onClick = {
                        statisticsManager.event(
                            Counters.UI.SelfTabs,
                            EventAction.Switch + EventGenerator.Mouse
                        )
                        scope.launch {
                            // The action is built for the current navigator and then invoked with
                            // the launched coroutine's scope.
                            SwitchToToolsTabAction(navigator)(this)
                        }
                    }, textStyle = secondaryLinkStyle
                )
                // The leading space separates this text from the link text before it in the same
                // row.
                Text(" " + i18n.tr(strings[8]), style = secondaryLinkStyle)
            }
        }
    }
}

/**
 * Matches the text anywhere in name or displayPath, ignoring case. fullPath is not searched, and
 * an empty text matches every project.
 */
private fun ProjectJson.matches(text: String) =
    text.isEmpty() || name.contains(text, true) || displayPath.contains(text, true)

/**
 * One project row. While it is the keyboard selection (current), it gets the hover colour, a hide
 * shortcut and a favourite shortcut. Otherwise it tracks mouse hover in isHovered and shows the
 * favourite button only while hovered.
 */
@Composable
fun Project(
    entry: ApplicationManagerModelProjectEntry,
    current: Boolean,
    highlightedText: String = ""
) {
    val project = entry.project
    val applicationManager = LocalApplicationManager.current
    val settingsManager = LocalSettingsManager.current
    val statisticsManager = LocalStatisticsManager.current
    val i18n = LocalI18n.current
    val isHovered = remember { mutableStateOf(false) }
    if (current)
        // This subscription is composed only while the row is current. It is keyed on the entry,
        // so it is built again when another project takes this row.
        DisposableShortcutSubscription(entry) {
            addShortcut(projectHide) {
                // GlobalScope is not tied to this row, so the settings update keeps running even
                // if the row leaves the composition right after the keypress.
                GlobalScope.launch { settingsManager.updateSettings(SetSpecialProjectSettings(entry)) }
            }
        }
    val rowModifier = Modifier
        .clickable {
            statisticsManager.event(Counters.UI.Projects, EventAction.Launch + EventGenerator.Mouse)
            GlobalScope.launch { openProject(applicationManager, entry) }
        }
        .let {
            // A current row uses the hover colour directly, and only rows that are not current
            // feed isHovered.
            if (current)
                it.background(HOVER_BACKGROUND.current())
            else
                it.hoverable(isHovered)
        }
    Row(
        modifier = rowModifier
            .cursor(Cursor.Hand)
            .fillMaxWidth()
            .padding(
                start = APP_HORIZONTAL_PADDING,
                top = 7.dp,
                bottom = 1.5.unit,
            ),
        verticalAlignment = Alignment.Top
    ) {
        val themeManager = LocalThemeManager.current
        val darkTheme = themeManager.isDarkTheme

        // The icon is chosen in this order: the URL matching the theme, then either non-empty URL,
        // then the icon of the default open item, then the icon of the first open item. For
        // example, a dark theme with only a light URL uses the light one. With no URLs and no open
        // items, iconUrl is null.
        val iconUrl = if (darkTheme.not() && project.lightIconUrl.isNotEmpty()) {
            project.lightIconUrl
        } else if (darkTheme && project.darkIconUrl.isNotEmpty()) {
            project.darkIconUrl
        } else if (project.lightIconUrl.isNotEmpty()) {
            project.lightIconUrl
        } else if (project.darkIconUrl.isNotEmpty()) {
            project.darkIconUrl
        } else {
            (entry.openItems.firstOrNull { it.key == entry.defaultOpenItemKey }
                ?: entry.openItems.firstOrNull())?.iconUrl
        }
        ImageFromDataUrl(
            iconUrl,
            strings[18],
            Modifier
                .padding(top = 6.dp)
                .size(4.unit),
        )
        Column(
            modifier = Modifier.weight(1f).padding(
                start = 1.unit,
                end = APP_HORIZONTAL_PADDING
            )
        ) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                Text(
                    project.name,
                    Modifier.padding(vertical = 0.55.unit).weight(1f),
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.subtitle2
                )
                Row {
                    // The favourite button exists only while the row is hovered or current. The
                    // spacer and menu stay in the row either way.
                    if (isHovered.value || current) {
                        // One action serves both states, because the label and icon follow
                        // project.favorite while the update itself is left to
                        // ProjectFavoriteSettings.
                        val onClick: () -> Unit = {
                            GlobalScope.launch { settingsManager.updateSettings(ProjectFavoriteSettings(entry)) }
                        }
                        val favoriteLabel = if (project.favorite) {
                            i18n.tr(strings[13])
                        } else {
                            i18n.tr(strings[30])
                        }
                        val icon = if (project.favorite) Icon.Favorite else Icon.FavoriteOutlined
                        // For the current row the label is registered with the
                        // projectAddToFavorites hotkey instead of as a hover tooltip.
                        val buttonModifier = if (current) {
                            Modifier.shortcut(projectAddToFavorites, favoriteLabel, onClick)
                        } else {
                            Modifier.tooltip(favoriteLabel)
                        }
                        IconButton(icon, 2.unit, 3.unit, favoriteLabel, onClick, buttonModifier)
                    }
                    Spacer(Modifier.width(0.25.unit))
                    ProjectMenu(entry)
                }
            }
            Row(modifier = Modifier.fillMaxWidth()) {
                SecondaryText(project.displayPath.breakable())
            }
        }
    }
}

/**
 * Opens the project with the open item whose key is the default, falling back to the first item.
 * With no open items the elvis returns and nothing is opened. The full item list is passed along
 * as well.
 */
internal suspend fun openProject(applicationManager: ApplicationManager, entry: ApplicationManagerModelProjectEntry) {
    applicationManager.openProject(
        entry.project.fullPath,
        entry.openItems.firstOrNull { it.key == entry.defaultOpenItemKey } ?: entry.openItems.firstOrNull() ?: return,
        entry.openItems
    )
}

/**
 * Builds a dropdown with the hide entry first. If the project has at least two open items, a
 * delimiter and one entry per item follow, each keyed by item.key. The current default item gets
 * false as DropdownItem's second argument.
 */
@Composable
private fun ProjectMenu(entry: ApplicationManagerModelProjectEntry) {
    val settingsManager = LocalSettingsManager.current
    val i18n = LocalI18n.current
    // With fewer than two open items there is no other item to pick as the default, so only the
    // hide entry is listed.
    val openItems = if (entry.openItems.size >= 2) listOf(DropdownItem.Delimiter) + entry.openItems.map { item ->
        DropdownItem(item.key, item.key != entry.defaultOpenItemKey) {
            OpenItemContent(item, entry)
        }
    } else emptyList()
    val hideDropdownItem = DropdownItem(strings[11]) {
        HideItemContent(i18n)
    }
    Dropdown(
        listOf(hideDropdownItem) + openItems,
        { key ->
            if (key == menuStrings[1]) {
                GlobalScope.launch {
                    settingsManager.updateSettings(SetSpecialProjectSettings(entry))
                }
            } else {
                (entry.openItems.firstOrNull { it.key == key })?.let { item ->
                    GlobalScope.launch {
                        // Stores the chosen item for this project through ProjectOpenItemSettings
                        // in a GlobalScope coroutine.
                        settingsManager.updateSettings(ProjectOpenItemSettings(item, entry))
                    }
                }
            }
        },
        indication = MoreIconHoverIndication()
    ) {
        MoreIcon()
    }
}

/**
 * A menu row for one open item: its icon, a title column fixed at 192 dp so titles line up across
 * rows, and a checkmark on the default item. Other rows get a spacer the same size as the
 * checkmark, so every row has the same columns.
 */
@Composable
private fun OpenItemContent(item: OpenItem, entry: ApplicationManagerModelProjectEntry) {
    ImageFromDataUrl(
        item.iconUrl,
        openItemStrings[1],
        Modifier.size(3.unit),
    )
    Spacer(Modifier.width(1.unit))
    Text(
        item.title,
        Modifier.requiredWidth(192.dp)
    )
    Spacer(Modifier.width(1.unit))
    val markModifier = Modifier.size(2.unit)
    if (item.key == entry.defaultOpenItemKey) {
        MaterialIcon(
            Icon.Checkmark,
            openItemStrings[2],
            markModifier,
        )
    } else {
        Spacer(markModifier)
    }
}

/**
 * The hide label is translated from a table key with one name-to-value pair filled in, and is
 * shown with the projectHide hotkey.
 */
@Composable
private fun RowScope.HideItemContent(i18n: I18n) {
    MenuItemWithHotkey(
        i18n.tra(
            hideItemStrings[2],
            hideItemStrings[1] to hideItemStrings[0]
        ),
        projectHide
    )
}

/**
 * A lazy list with a keyboard selection. The selection is held twice: currentIndex is used for
 * drawing and moving, and currentKey finds the same row again after the items change. Up, Down,
 * End and PageDown call moveSelectionBy directly, while Home and PageUp use action objects given
 * the same state and mutex. All reads and writes of the pair happen under mutex.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun LazyColumnWithKeyboardNavigation(
    items: List<ListItem>,
    state: LazyListState = rememberLazyListState(),
    preselectFirst: Boolean = false
) {
    // -1 means no row is selected.
    val currentIndex: MutableState<Int> = remember { mutableStateOf(-1) }
    val currentKey: MutableState<String?> = remember { mutableStateOf(null) }
    val scope = rememberCoroutineScope()
    val mutex = remember { Mutex() }
    // Runs again whenever items or preselectFirst change. The index is looked up again by key, so
    // the selection follows its row when rows are added above it. For example, a key at index 4
    // that moves to 6 after filtering gives index 6.
    LaunchedEffect(items, preselectFirst) {
        mutex.withLock {
            currentIndex.value = items.indexOfFirst { it.key == currentKey.value }
            if (currentIndex.value == -1) currentKey.value = null
            // If the key is gone, the selection is cleared. With preselectFirst set, the first
            // non-header row is then chosen; if there is none, the selection stays at -1.
            if (preselectFirst && currentIndex.value == -1) {
                currentIndex.value = items.indexOfFirst { it.isHeader.not() }
                if (currentIndex.value != -1) currentKey.value = items[currentIndex.value].key
            }
        }
    }
    DisposableShortcutSubscription(items) {
        addShortcut(Key.MoveHome, action = SelectionHomeAction(items, currentIndex, scope, mutex, state, currentKey))
        addShortcut(Key.MoveEnd) {
            // Moving by items.size always overshoots, and the move is clamped to the last index.
            moveSelectionBy(scope, mutex, state, currentIndex, currentKey, items, items.size)
        }
        addShortcut(Key.PageUp, action = SelectionPageUpAction(state, items, currentIndex, scope, mutex, currentKey))
        addShortcut(Key.PageDown) {
            // PageDown moves by the number of rows currently laid out, which counts partly visible
            // rows too.
            moveSelectionBy(scope, mutex, state, currentIndex, currentKey, items, state.layoutInfo.visibleItemsInfo.size)
        }
        addShortcut(Key.DirectionDown) {
            moveSelectionBy(scope, mutex, state, currentIndex, currentKey, items, 1)
        }
        addShortcut(Key.DirectionUp) {
            moveSelectionBy(scope, mutex, state, currentIndex, currentKey, items, -1)
        }
        // Enter takes the mutex too, so it acts on the selection left by any moves still waiting.
        // Rows without onClick, which includes headers, do nothing.
        addShortcut(Key.Enter) {
            scope.launch {
                mutex.withLock {
                    items.getOrNull(currentIndex.value)?.onClick?.invoke()
                }
            }
        }
    }
    LazyColumn(
        modifier = Modifier.background(MaterialTheme.colors.surface),
        state = state,
        contentPadding = PaddingValues(vertical = DEFAULT_BLINKER_HEIGHT),
    ) {
        items.forEachIndexed { index, record ->
            if (record.isHeader)
                // Headers are sticky and are never drawn as current. Other rows compare their
                // index with currentIndex, so they recompose when the selection changes.
                stickyHeader {
                    record.content(false)
                }
            else
                item {
                    record.content(index == currentIndex.value)
                }
        }
    }
}

/**
 * Moves the selection by delta rows in a coroutine that holds the mutex. The target is clamped to
 * the range -1 to lastIndex, and header rows are passed over in the same direction. For example,
 * with items header, a, b and index -1, a delta of 1 lands on the header at 0 and then steps on to
 * 1. Ending at -1 clears the key and scrolls to the top.
 */
internal fun moveSelectionBy(
    scope: CoroutineScope,
    mutex: Mutex,
    state: LazyListState,
    currentIndex: MutableState<Int>,
    currentKey: MutableState<String?>,
    items: List<ListItem>,
    delta: Int
) {
    // With a zero delta, the header loop below could never move off a header, so no coroutine is
    // started.
    if (delta == 0)
        return
    scope.launch {
        mutex.withLock {
            try {
                currentIndex.value = (currentIndex.value + delta)
                    .coerceIn(-1, items.lastIndex)
                while (currentIndex.value > -1 && currentIndex.value < items.lastIndex && items[currentIndex.value].isHeader) {
                    currentIndex.value = (currentIndex.value + delta)
                        .coerceIn(-1, items.lastIndex)
                }
                if (currentIndex.value != -1) {
                    currentKey.value = items[currentIndex.value].key
                    // Only scroll when the selected row is not already fully visible
                    val fullyVisible = state.layoutInfo.visibleItemsInfo.any {
                        it.index == currentIndex.value && it.offset >= state.layoutInfo.viewportStartOffset &&
                            it.offset + it.size < state.layoutInfo.viewportEndOffset
                    }
                    if (!fullyVisible) state.scrollToItem(currentIndex.value)
                } else {
                    currentKey.value = null
                    state.scrollToItem(0)
                }
            } catch (e: Throwable) {
                Logger.error(e)
            }
        }
    }
}

/**
 * The label takes all free width, which pushes the hotkey text to the end of the row.
 */
@Composable
private fun RowScope.MenuItemWithHotkey(text: String, hotkey: Hotkey) {
    Text(text, Modifier.weight(1f))
    SecondaryText(hotkey.toString())
}

// Strings are stored encoded; after the first chunk, each chunk is preceded by its length.
private fun unpackStrings(
    packed: String,
    firstLength: Int,
    key: Int,
    mask: (Int) -> Int,
    into: MutableList<String>
) {
    // With empty input, 34 empty entries are appended instead of decoding, so later indices into
    // the list stay in range.
    if (packed.isEmpty()) return repeat(34) { into += "" }
    var length = firstLength
    var start = 0
    while (true) {
        // As with the first chunk, each later chunk is read after its length char. For example,
        // with firstLength 5 the first chunk is chars 0 to 4, char 5 gives the next length, and
        // that chunk's text starts at char 6.
        into += decodeString(packed.substring(start, start + length), key, mask)
        start += length
        if (start >= packed.length) break
        length = packed[start].code
        start++
    }
}

private fun decodeString(text: String, key: Int, mask: (Int) -> Int): String {
    val chars = text.toCharArray()
    // A one-char chunk first gets an extra XOR with mask(6) before the positional pass.
    if (chars.size < 2) chars[0] = (chars[0].code xor mask(6)).toChar()
    // Each char is XORed with key XOR mask(i % 7), so index 9 uses mask(2). Each table passes its
    // own mask function.
    for (i in chars.indices) chars[i] = (chars[i].code xor (key xor mask(i % 7))).toChar()
    return String(chars).intern()
}

/**
 * These mask functions map a position from 0 to 6 to a value. Positions not listed in a function
 * take its else value, which for openItemMask covers 3 to 6.
 */
private fun mainMask(position: Int) = when (position) {
    0 -> 48
    1 -> 104
    2 -> 69
    3 -> 107
    4 -> 58
    5 -> 9
    else -> 48
}

private fun favoritesHeaderMask(position: Int) = when (position) {
    0 -> 52
    1 -> 47
    2 -> 2
    3 -> 60
    4 -> 15
    5 -> 122
    else -> 21
}

private fun openItemMask(position: Int) = when (position) {
    0 -> 7
    1 -> 44
    2 -> 81
    else -> 2
}

private fun hideItemMask(position: Int) = when (position) {
    0 -> 42
    1 -> 59
    2 -> 124
    3 -> 86
    4 -> 110
    5 -> 45
    else -> 112
}

private fun menuMask(position: Int) = when (position) {
    0 -> 42
    1 -> 43
    2 -> 99
    3 -> 109
    4 -> 46
    5 -> 102
    else -> 47
}
