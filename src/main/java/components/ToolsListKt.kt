/*
 * Renders the tools tab as up to four sections: installed tools, manually installed tools, online
 * tools, and remote tools that are ready to install. Each section is narrowed by a
 * case-insensitive text filter. ToolsList builds the filtered lists and orders installed tools by
 * the stored toolsOrder. It keeps the installed-list selection as an index plus a key, which
 * coroutines change only while holding a shared Mutex, registers the keyboard shortcuts that move
 * or reorder that selection, and passes everything to ToolsListContent. Every row is drawn by
 * Tool, which handles highlighting, the drag handle and scrolling the selected row into view. The
 * row composables build their menus and run update, launch or uninstall work in GlobalScope
 * against ApplicationManager, reporting clicks to StatisticsManager. A section's visibility is the
 * saved user preference, unless a non-null "enforced" value set while filtering overrides it.
 */
package components

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.DraggableState
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ProgressIndicatorDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.ActionProgress
import com.jetbrains.toolbox.ActionProgress.ProgressType
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.SnackbarInfo
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.Counters.UI
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventGenerator.Mouse
import com.jetbrains.toolbox.analytics.EventSource
import com.jetbrains.toolbox.analytics.EventSource.ToolTab
import com.jetbrains.toolbox.analytics.EventType
import com.jetbrains.toolbox.analytics.SelectedItem
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.datamodel.LicenseState
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.datamodel.ToolOpenItem
import com.jetbrains.toolbox.datamodel.Vendor
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalSnackbarManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.demo.LocalStorageManager
import com.jetbrains.toolbox.i18n.tra
import com.jetbrains.toolbox.manager.SnackbarManager
import com.jetbrains.toolbox.manager.StatisticsManager
import com.jetbrains.toolbox.manager.StorageManager
import components.layout.ScrollableColumn
import compose.AppSettings
import compose.components.DEFAULT_TAB_HEIGHT
import compose.components.Link
import compose.components.WhatsNewInToolLink
import compose.components.decorations.FadeInOut
import compose.components.decorations.SecondaryText
import compose.components.decorations.defaultTween
import compose.components.decorations.hoverable
import compose.jewel.Cursor
import compose.jewel.cursor
import compose.jewel.shortcut
import compose.jewel.tooltip
import compose.navigation.DragDown
import compose.navigation.DragUp
import compose.navigation.updateSelectedTool
import java.time.Instant
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoField
import java.util.Locale
import jewel.Button
import jewel.Dropdown
import jewel.DropdownItem
import jewel.ImageFromDataUrl
import jewel.LinkButton
import jewel.MoreIcon
import jewel.MoreIconHoverIndication
import jewel.getUnit
import jewel.icons.Icon
import jewel.icons.icon.Drag
import jewel.unit
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.sample
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import navigation.LocalNavigator
import navigation.Screen
import org.tinylog.kotlin.Logger
import org.xnap.commons.i18n.I18n
import unnamed.APP_HORIZONTAL_PADDING
import unnamed.DisposableShortcutSubscription
import unnamed.DisposableSignalSubscription
import unnamed.HOVER_BACKGROUND
import unnamed.SECONDARY_TEXT_COLOR

// String table of the file; its encoded blocks are empty
private val strings: Array<String> = Array(68) { "" }

/**
 * Pixel size of the scrolling viewport, provided by ToolsList so a selected Tool can centre
 * itself. Outside that provider it is IntSize.Zero.
 */
val LocalViewportSize: ProvidableCompositionLocal<IntSize> = compositionLocalOf { IntSize.Zero }

/**
 * Scroll state of the tools list, provided next to LocalViewportSize. Tool animates it when a row
 * becomes selected. The default is a fresh ScrollState that no scroll container in this file uses.
 */
val LocalViewportScrollState: ProvidableCompositionLocal<ScrollState> = compositionLocalOf { ScrollState(0) }

/**
 * Serves both as the default icon size and as the fixed width of the icon column in Tool. Smaller
 * icons, such as the 3-unit child tool icons, are right-aligned inside that column.
 */
val DEFAULT_TOOL_ICON_SIZE = 6.unit

/**
 * An empty filter shows every tool. A non-empty filter hides non-matching rows, disables drag
 * reordering and forces each section open or closed according to whether it has matches.
 */
@Composable
fun ToolsList(
    model: ModelJson,
    filter: String = "",
) {
    val applicationManager = LocalApplicationManager.current
    val storageManager = LocalStorageManager.current
    val statisticsManager = LocalStatisticsManager.current
    val i18n = LocalI18n.current
    val scrollState = rememberScrollState()
    // Updated from onGloballyPositioned of the scroll column and provided as LocalViewportSize. It
    // stays zero until the first layout pass.
    val size = remember { mutableStateOf(IntSize.Zero) }
    // Index into installedTools, which is the filtered and sorted list, or -1 when no row is
    // selected.
    val selectedIndex = remember { mutableStateOf(-1) }
    // Key of the selected tool, kept so the selection can be found again by identity after the
    // list is re-sorted, filtered or changed.
    val selectedKey = remember { mutableStateOf<ApplicationIdAndChannel?>(null) }
    // Each shortcut handler launches its own coroutine. The mutex keeps their read-modify-write of
    // selectedIndex and selectedKey from interleaving.
    val selectionMutex = remember { Mutex() }
    val scope = rememberCoroutineScope()

    val listIsFiltered = filter.isNotEmpty()
    // Remembered without keys, so storage is read only on first composition. Later reorders update
    // this state directly and persist it separately.
    val toolsOrder = remember { mutableStateOf(storageManager.storage.toolsOrder) }

    // Tools missing from toolsOrder get indexOf -1 and sort ahead of every ordered tool, keeping
    // their model order because sortedBy is stable. For example, order [B, A] and local [A, C, B]
    // give indices A=1, C=-1, B=0, so the result is C, B, A.
    val installedTools =
        model.local
            .sortedBy { toolsOrder.value.indexOf(ApplicationIdAndChannel(it.feedItem.applicationType, it.channelId)) }
            .filter { matches(it, filter) }
            .map { tool ->
                ToolItem(
                    ApplicationIdAndChannel(tool.feedItem.applicationType, tool.channelId),
                    { if (tool.isInstalled) scope.launch { launchTool(applicationManager, tool) } },
                ) { highlight ->
                    val hasUpdate = model.remote.any { it.feedItem.applicationType == tool.feedItem.applicationType }
                    // Reordering by drag is offered only when no filter is applied.
                    InstalledTool(tool, !listIsFiltered, highlight, hasUpdate)
                    // Each non-private open item of the tool is drawn as a ChildTool row directly
                    // below it, inside the same ToolItem content.
                    tool.openItems
                        .filter { !it.isPrivate }
                        .forEach {
                            ChildTool(it, tool)
                        }
                }
            }
    val manuallyInstalledTools =
        model.manual
            .filter { matches(it, filter) }
    val onlineTools =
        model.online
            .filter { matches(it, filter) }
    // Remote entries are matched against local and online tools by applicationType only, so
    // another channel of an installed tool does not make it ready to install.
    val installedToolsIds = model.local.map { it.feedItem.applicationType }.toSet()
    val onlineToolsIds = model.online.map { it.feedItem.applicationType }.toSet()
    // Left unfiltered so the available section header and its presence do not depend on the
    // filter. availableTools below is the filtered subset shown as rows.
    val readyToInstallTools =
        model.remote
            .filter { remoteItem ->
                !installedToolsIds.contains(remoteItem.feedItem.applicationType) && !onlineToolsIds.contains(remoteItem.feedItem.applicationType)
            }
    val availableTools =
        readyToInstallTools
            .filter { matches(it, filter) }

    // rememberSaveable keeps the user's toggle across recreation. The initial value comes from
    // storage.
    val manualToolsVisible =
        rememberSaveable {
            mutableStateOf(
                storageManager.storage.displayManuallyInstalledTools,
            )
        }
    // null while no filter is set, otherwise whether the filtered section has entries
    val enforcedManualToolsVisibility =
        remember(filter, manuallyInstalledTools.size) {
            // Keyed by the filter and the filtered count, so typing or a change in matches resets
            // this value. A toggle made while filtering is then discarded, and the section
            // re-opens when it has matches.
            mutableStateOf(if (filter.isEmpty()) null else manuallyInstalledTools.isNotEmpty())
        }

    val onlineToolsVisible = rememberSaveable { mutableStateOf(storageManager.storage.displayOnlineTools) }
    val enforcedOnlineToolsVisibility =
        remember(filter, onlineTools.size) {
            mutableStateOf(if (filter.isEmpty()) null else onlineTools.isNotEmpty())
        }

    val availableToolsVisible =
        rememberSaveable { mutableStateOf(storageManager.storage.displayAvailableTools) }
    val enforcedAvailableToolsVisibility =
        remember(filter, availableTools.size) {
            mutableStateOf(if (filter.isEmpty()) null else availableTools.isNotEmpty())
        }

    // The check uses the filtered lists, so a filter that matches nothing also shows the message.
    // The early return skips the selection effect and the shortcut registration.
    if (installedTools.isEmpty() && manuallyInstalledTools.isEmpty() && onlineTools.isEmpty() && availableTools.isEmpty()) {
        NoToolsMessage()
        return
    }

    // Keep the selection on the same tool when the list of installed tools changes
    LaunchedEffect(installedTools.map { it.key }) {
        selectionMutex.withLock {
            // When the key is null or the tool has gone, no ToolItem key matches and indexOfFirst
            // gives -1, so the key is cleared as well.
            selectedIndex.value = installedTools.indexOfFirst { it.key == selectedKey.value }
            if (selectedIndex.value == -1) {
                selectedKey.value = null
            }
        }
    }
    // Re-subscribed whenever installedTools changes, so each handler works on the list currently
    // on screen.
    DisposableShortcutSubscription(installedTools) {
        // The two drag shortcuts swap the selected tool with its neighbour and persist the new
        // order. The remaining shortcuts only move the selection.
        addShortcut(DragDown) {
            moveSelectionDown(installedTools, listIsFiltered, scope, selectionMutex, selectedIndex, storageManager, toolsOrder, selectedKey)
        }
        addShortcut(DragUp) {
            moveSelectionUp(installedTools, listIsFiltered, scope, selectionMutex, selectedIndex, storageManager, toolsOrder, selectedKey)
        }
        addShortcut(Key.MoveHome) {
            moveSelectionToHome(installedTools, selectedIndex, scope, selectionMutex, selectedKey)
        }
        addShortcut(Key.MoveEnd) {
            moveSelectionToEnd(installedTools, scope, selectionMutex, selectedIndex, selectedKey)
        }
        addShortcut(Key.PageUp) {
            // A page is nine rows in either direction.
            movePageUp(installedTools, 9, selectedIndex, scope, selectionMutex, selectedKey)
        }
        addShortcut(Key.PageDown) {
            movePageDown(installedTools, 9, scope, selectionMutex, selectedIndex, selectedKey)
        }
        addShortcut(Key.DirectionDown) {
            moveSelectionDownByOne(installedTools, scope, selectionMutex, selectedIndex, selectedKey)
        }
        addShortcut(Key.DirectionUp) {
            moveSelectionUpByOne(installedTools, scope, selectionMutex, selectedIndex, selectedKey)
        }
        addShortcut(Key.Enter) {
            activateSelection(scope, selectionMutex, installedTools, selectedIndex)
        }
    }

    ScrollableColumn(
        modifier =
            Modifier
                .fillMaxSize()
                .onGloballyPositioned {
                    // Recorded in pixels, which is what Tool compares against its own pixel
                    // position when scrolling.
                    size.value = it.size
                },
        scrollState = scrollState,
    ) {
        // These locals are read by every Tool composed inside the content, including the rows of
        // the other sections.
        CompositionLocalProvider(
            LocalViewportSize provides size.value,
            LocalViewportScrollState provides scrollState,
        ) {
            ToolsListContent(
                installedTools,
                i18n,
                manuallyInstalledTools,
                onlineTools,
                availableTools,
                enforcedAvailableToolsVisibility,
                availableToolsVisible,
                filter,
                model,
                applicationManager,
                statisticsManager,
                selectedIndex,
                enforcedManualToolsVisibility,
                manualToolsVisible,
                scope,
                storageManager,
                enforcedOnlineToolsVisibility,
                onlineToolsVisible,
                readyToInstallTools,
            )
        }
    }
}

/**
 * A generic list row: drag gutter, icon, name with an optional vendor suffix, optional trailing
 * action and optional description. Clicking anywhere on the row calls onClick.
 */
@Composable
fun Tool(
    name: String,
    iconUrl: String,
    modifier: Modifier = Modifier,
    vendor: Vendor? = null,
    selected: Boolean = false,
    draggable: Boolean = false,
    iconSize: Dp = DEFAULT_TOOL_ICON_SIZE,
    onClick: () -> Unit = {},
    description: (@Composable () -> Unit)? = null,
    action: (@Composable RowScope.() -> Unit)? = null,
) {
    val viewportSize = LocalViewportSize.current
    val viewportScrollState = LocalViewportScrollState.current
    val density = LocalDensity.current.density
    val i18n = LocalI18n.current
    // Changed only through the hoverable modifier, which is attached only while the row is not
    // selected.
    val isHovered = remember { mutableStateOf(false) }
    // Vertical drag distance in pixels. It moves the row visually while dragging and returns to 0
    // when the drag stops, so dragging by itself changes no order.
    var offset by remember { mutableStateOf(0f) }
    // Last measured top of the row inside its parent and its height, both in pixels. The
    // scroll-into-view effect below reads them.
    var positionInList by remember { mutableStateOf(0) }
    var height by remember { mutableStateOf(0) }

    Row(
        modifier
            .clickable(onClick = onClick)
            .cursor(Cursor.Hand)
            .then(
                if (selected) Modifier.background(HOVER_BACKGROUND.current())
                else Modifier.hoverable(isHovered),
            )
            .fillMaxWidth()
            .padding(vertical = getUnit(1))
            .animateContentSize(defaultTween())
            .offset(
                y = Dp(offset / density),
            )
            .onGloballyPositioned {
                positionInList = it.positionInParent().y.roundToInt()
                height = it.size.height
            }
            .testTag(name),
    ) {
        Row(
            Modifier.width(APP_HORIZONTAL_PADDING).align(Alignment.CenterVertically),
            horizontalArrangement = Arrangement.Center,
        ) {
            // The drag handle appears only on a selected, draggable row while isHovered is false.
            // It occupies the fixed-width left gutter.
            if (draggable && selected && !isHovered.value) {
                Icon(
                    imageVector = Icon.Drag,
                    strings[31],
                    modifier = Modifier
                        .draggable(
                            DraggableState {
                                // Drag deltas accumulate into offset and are never applied to the
                                // tools order here.
                                offset += it
                            },
                            Orientation.Vertical,
                            enabled = true,
                            startDragImmediately = true,
                            onDragStarted = {},
                            onDragStopped = {
                                offset = 0f
                            },
                        )
                        .size(getUnit(2))
                        .cursor(Cursor.Hand),
                    tint = MaterialTheme.colors.onSurface,
                )
            }
        }
        Row(Modifier.width(DEFAULT_TOOL_ICON_SIZE), horizontalArrangement = Arrangement.End) {
            // The content description is the tool name followed by a fixed suffix from the string
            // table.
            ImageFromDataUrl(
                dataUrl = iconUrl,
                contentDescription = "$name${strings[14]}",
                modifier = Modifier.size(iconSize),
            )
        }
        Row(Modifier.padding(start = getUnit(1))) {
            Column(Modifier.weight(1f)) {
                Row(Modifier.fillMaxWidth().heightIn(min = getUnit(3))) {
                    Row(Modifier.weight(1f)) {
                        // Appends the vendor as a secondary-coloured, normal-weight span after a
                        // space. Without a vendor the text is the name alone.
                        val text = with(AnnotatedString.Builder(name)) {
                            vendor?.let {
                                pushStyle(
                                    MaterialTheme.typography.body2.toSpanStyle().copy(
                                        color = SECONDARY_TEXT_COLOR.current(),
                                        fontWeight = FontWeight.Normal,
                                    ),
                                )
                                append(" ")
                                append(
                                    i18n.tra(
                                        strings[44],
                                        strings[11] to vendor.name,
                                    ),
                                )
                                // Closes the style pushed above, so nothing appended later in the
                                // builder inherits it.
                                pop()
                            }
                            toAnnotatedString()
                        }
                        Text(
                            text,
                            modifier = Modifier.padding(top = 3.5.dp, end = getUnit(0.5), bottom = 3.5.dp),
                            style = MaterialTheme.typography.subtitle1,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }

                    if (action != null) {
                        Row {
                            // The action runs in the RowScope of the trailing Row, so callers can
                            // use weights and alignment inside it.
                            action(this)
                        }
                    }
                }
                description?.let {
                    // The description sits under the title, with a 5 dp spacer and a minimum
                    // height of three units.
                    Column(Modifier.padding(end = APP_HORIZONTAL_PADDING).heightIn(min = getUnit(3))) {
                        Spacer(Modifier.height(5.dp))
                        it()
                    }
                }
            }
        }
    }

    // Runs each time selected changes and scrolls only when the row becomes selected. Rows whose
    // top lies in the first half of the viewport scroll the list to 0. Otherwise the target is
    // position minus half the viewport minus 2.5 row heights; for example, a 600 px viewport and a
    // 40 px row at 1000 px give 1000 - 300 - 100 = 600.
    LaunchedEffect(selected) {
        if (selected) {
            val scrollHeight = viewportSize.height / 2
            viewportScrollState.animateScrollTo(
                value = if (positionInList < scrollHeight) {
                    0
                } else {
                    positionInList - scrollHeight - (height * 2.5).roundToInt()
                },
            )
        }
    }
}

// Hidden string table entries named by InstalledTool
private val ToolVersion = ""
private val Type = ""
private val BuildToolTip = ""
private val BuildDate = ""
private val InstalledToolInstall = ""

/**
 * Row for a tool installed through the app. It shows progress or version text, an update button
 * when an update exists, and the installed-tool menu. `available` is passed on to that menu
 * unchanged.
 */
@Composable
fun InstalledTool(
    entry: ApplicationManagerModelLocalEntryModel,
    draggable: Boolean,
    selected: Boolean,
    available: Boolean
) {
    val applicationManager = LocalApplicationManager.current
    val statisticsManager = LocalStatisticsManager.current
    val i18n = LocalI18n.current
    val selfSettings = AppSettings.current
    // The build number is shown only when internal settings are enabled and showInstalledBuild is
    // set.
    val shouldShowBuild = selfSettings.internal.enabled && selfSettings.internal.showInstalledBuild
    val progress = entry.progress
    val updateAvailable = entry.defaultUpdate
    val toolSettings = entry.settings

    // A null or empty custom name falls back to the feed name, the same rule that matches() uses
    // for filtering.
    Tool(
        name = ifNullOrEmpty(toolSettings?.customName, entry.feedItem.name),
        vendor = entry.feedItem.vendor,
        iconUrl = entry.feedItem.iconUrl,
        selected = selected,
        draggable = draggable,
        description = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // While an operation reports visible progress, the progress bar replaces the
                    // version line entirely.
                    if (progress != null && progress.type() != ActionProgress.ProgressType.HIDDEN) {
                        ProgressBar(progress)
                    } else {
                        val strDate = entry.feedItem.released
                        val locale = i18n.getLocale()
                        val releasedDate =
                            remember(strDate, locale) {
                                if (entry.feedItem.released.isNotEmpty()) {
                                    formatReleasedDate(strDate, locale)
                                } else {
                                    ""
                                }
                            }
                        val ver =
                            getToolVersion(entry.feedItem, shouldShowBuild)

                        // Adds a quality label, with a leading space, only when the entry must be
                        // told apart from other channels and its filter has a quality set.
                        val toolQuality = if (entry.shouldDisambiguate) {
                            entry.settings?.filter?.quality?.name?.let {
                                " ${
                                    tra(
                                        i18n,
                                        ToolVersion,
                                        Type to it
                                    )
                                }"
                            } ?: ""
                        } else {
                            ""
                        }

                        // The tooltip combines the build with the formatted release date.
                        SecondaryText(
                            text = ver + toolQuality,
                            modifier = Modifier.tooltip(
                                tra(
                                    i18n,
                                    BuildToolTip,
                                    BuildDate to "${entry.feedItem.build}$releasedDate"
                                )
                            )
                        )
                    }
                }
                // The what's-new link appears only when the default update carries what's-new
                // data.
                val whatsNew = updateAvailable?.feedItem?.whatsNew
                if (whatsNew != null) {
                    Spacer(Modifier.height(0.75.unit))
                    WhatsNewInToolLink(
                        entry,
                        EventSource.ToolTab
                    )
                }
            }
        },
        action = {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
                modifier = Modifier.padding(end = APP_HORIZONTAL_PADDING)
            ) {
                // The button is hidden during any operation, because progress is non-null whenever
                // one runs.
                if (updateAvailable != null && progress == null) {
                    // Launched in GlobalScope, so the update keeps running after this row leaves
                    // composition.
                    val installUpdate: () -> Unit = { GlobalScope.launch { updateInstalledTool(applicationManager, entry) } }
                    val updateText = i18n.tr(InstalledToolInstall)
                    // Version and build are joined the same way getToolVersion does it when the
                    // build is included.
                    val updateTooltip =
                        updateAvailable.feedItem.version + strings[28] + updateAvailable.feedItem.build + ')'
                    Button(
                        modifier = Modifier.padding(end = 0.5.unit).run {
                            // On the selected row, the updateSelectedTool shortcut also triggers
                            // the install and is shown with the tooltip. Other rows get only the
                            // tooltip.
                            if (selected)
                                shortcut(updateSelectedTool, updateTooltip, installUpdate)
                            else
                                tooltip(updateTooltip)
                        },
                        text = updateText,
                        onClick = installUpdate,
                        primary = true
                    )
                }
                // The menu is drawn after the update button, so it stays at the right edge.
                InstalledToolMenu(entry, available)
            }
        },
        onClick = {
            if (entry.isInstalled) {
                // The statistics event and the launch happen only for installed entries. Clicking
                // an entry that is not installed does nothing.
                statisticsManager.event(
                    Counters.UI.Tools,
                    EventAction.Launch + EventGenerator.Mouse + EventType.Installed
                )
                GlobalScope.launch {
                    launchTool(applicationManager, entry)
                }
            }
        }
    )
}

// Encoded string table of the tool description, decoded in two parts with different keys.
private val descriptionStrings : Array<String> = run {
    fun toXorCharsA(s: String): CharArray {
        val str = s.toCharArray()
        if (str.size < 2) {
            str[0] = str[0].code.xor(57).toChar()
        }
        return str
    }
    fun decodeStringA(key: Int, str: CharArray): String {
        var index = 0
        while (true) {
            val length = str.size
            if (length <= index) {
                return String(str).intern()
            }
            val c = str[index]
            str[index] = (c.code.xor(key xor when (index % 7) {
                0 -> 103
                1 -> 55
                2 -> 8
                3 -> 37
                4 -> 60
                5 -> 90
                else -> 57
            })).toChar()
            index++
        }
    }
    val result = arrayOfNulls<String>(10)
    var s = ""
    var length = s.length
    var chunkLength = 5
    var key = 108
    var secondPart = false
    var count = 0
    var pos = -1
    if (length == 0) return@run Array(10) { "" }
    while (true) {
        pos++
        result[count++] = decodeStringA(key, toXorCharsA(s.substring(pos, pos + chunkLength)))
        pos += chunkLength
        if (pos < length) {
            chunkLength = s[pos].code
            continue
        }
        if (secondPart) {
            break
        }
        s = ""
        length = s.length
        chunkLength = '@'.code
        pos = -1
        key = 78
        secondPart = true
    }
    @Suppress("UNCHECKED_CAST")
    (result as Array<String>)
}

// Encoded string table of the tool actions, decoded in two parts with different keys.
private val actionStrings : Array<String> = run {
    fun toActionXorChars(s: String): CharArray {
        val str = s.toCharArray()
        if (str.size < 2) {
            str[0] = str[0].code.xor(125).toChar()
        }
        return str
    }
    fun decodeActionString(key: Int, str: CharArray): String {
        var index = 0
        while (true) {
            val length = str.size
            if (length <= index) {
                return String(str).intern()
            }
            val c = str[index]
            str[index] = (c.code.xor(key xor when (index % 7) {
                0 -> 40
                1 -> 53
                2 -> 47
                3 -> 116
                4 -> 93
                5 -> 48
                else -> 125
            })).toChar()
            index++
        }
    }
    val result = arrayOfNulls<String>(28)
    var s = ""
    var length = s.length
    var chunkLength = 31
    var key = 120
    var secondPart = false
    var count = 0
    var pos = -1
    if (length == 0) return@run Array(28) { "" }
    while (true) {
        pos++
        result[count++] = decodeActionString(key, toActionXorChars(s.substring(pos, pos + chunkLength)))
        pos += chunkLength
        if (pos < length) {
            chunkLength = s[pos].code
            continue
        }
        if (secondPart) {
            break
        }
        s = ""
        length = s.length
        chunkLength = 28
        pos = -1
        key = 13
        secondPart = true
    }
    @Suppress("UNCHECKED_CAST")
    (result as Array<String>)
}

/**
 * Row for a tool the user installed outside the app. It offers update or uninstall buttons, a menu
 * of actions and a what's-new link.
 */
@Composable
fun ManuallyInstalledTool(model: ApplicationManagerModelLocalEntryModel) {
    val i18n = LocalI18n.current
    val applicationManager = LocalApplicationManager.current
    val internal = AppSettings.current.internal

    val statisticsManager = LocalStatisticsManager.current

    val snackbarManager = LocalSnackbarManager.current
    val osIntegration = LocalOsIntegration.current
    val toolName = model.feedItem.name
    val progress = model.progress
    val defaultUpdate = model.defaultUpdate
    val isInstalled = model.isInstalled
    val promoteUninstall = model.promoteUninstall
    val canBeUninstalled = model.canBeUninstalled
    // The build number is appended to the version only when both internal settings flags are set.
    val versionWithBuild = internal.enabled && internal.showManuallyInstalledBuild
    Tool(
        name = toolName,
        iconUrl = model.feedItem.iconUrl,
        vendor = model.feedItem.vendor,
        onClick = {
            if (model.isInstalled) {
                // The statistics event is sent inside the launched coroutine, just before the tool
                // is launched.
                GlobalScope.launch {
                    statisticsManager.event(
                        UI.InstalledToolsList,
                        Mouse + EventData.Selected.ToolTabOpened(false)
                    )
                    launchTool(applicationManager, model)
                }
            }
        },
        description = {
            Column {
                Row {
                    // Visible progress replaces the version text, as in InstalledTool.
                    if (progress != null && progress.type() != ProgressType.HIDDEN) {
                        ProgressBar(progress)
                    } else {
                        SecondaryText(
                            getToolVersion(model.feedItem, versionWithBuild),
                            Modifier.tooltip(
                                i18n.tra(
                                    descriptionStrings[2],
                                    descriptionStrings[0] to model.feedItem.build
                                )
                            )
                        )
                    }
                }
                // The link appears only when the default update has what's-new data.
                if (defaultUpdate?.feedItem?.whatsNew != null) {
                    Spacer(Modifier.height(0.75.unit))
                    WhatsNewInToolLink(
                        model,
                        ToolTab
                    )
                }
            }
        },
        action = {
            Row(
                modifier = Modifier.padding(end = APP_HORIZONTAL_PADDING),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // No button is shown during an operation. Otherwise an available update takes
                // precedence over the promoted uninstall button.
                if (progress == null) {
                    if (defaultUpdate != null) {
                        Button(
                            text = i18n.tr(actionStrings[12]),
                            onClick = {
                                GlobalScope.launch { applicationManager.updateLocalApplication(model.feedItem.applicationType, model.channelId) }
                            },
                            modifier = Modifier.padding(end = 0.5.unit).tooltip("${defaultUpdate.feedItem.version}${actionStrings[18]}${defaultUpdate.feedItem.build})"),
                            primary = true
                        )
                    } else if (promoteUninstall) {
                        Button(
                            text = i18n.tr(actionStrings[2]),
                            onClick = {
                                confirmAndUninstall(snackbarManager, applicationManager, model)
                            },
                            modifier = Modifier.padding(end = 0.5.unit),
                            danger = true
                        )
                    }
                }
                // The menu exists only for installed entries. Its first item is a disabled label
                // with id -1.
                if (isInstalled) {
                    val listItems = mutableListOf<DropdownItem<Int>>()
                    // The label starts with the tool name and is extended with update and
                    // uninstall notes when those apply.
                    var labelText = i18n.tra(actionStrings[0], actionStrings[8] to toolName)
                    if (defaultUpdate != null) {
                        val updateTexts = i18n.tra(actionStrings[25], actionStrings[21] to actionStrings[3])
                        labelText = "$labelText $updateTexts"
                    }
                    if (promoteUninstall) {
                        val uninstallTexts = i18n.tra(actionStrings[19], actionStrings[24] to actionStrings[9])
                        labelText = "$labelText $uninstallTexts"
                    }
                    listItems.add(DropdownItem(-1, false) { SecondaryText(labelText) })
                    listItems.add(DropdownItem.Delimiter)
                    // The update item (id 2) is offered only when an update exists and uninstall
                    // is not being promoted. It is disabled while an operation runs.
                    if (!promoteUninstall && defaultUpdate != null) {
                        listItems.add(
                            DropdownItem(
                                i18n.tr(actionStrings[13]),
                                2,
                                progress == null
                            )
                        )
                    }
                    // Item 3 names the platform file manager through
                    // osIntegration.fileManagerName.
                    listItems.add(
                        DropdownItem(
                            i18n.tra(actionStrings[11], actionStrings[15] to osIntegration.fileManagerName),
                            3
                        )
                    )
                    // A tool that can be uninstalled gets item 0 unless the uninstall button
                    // already promotes it. A tool that cannot be uninstalled gets a disabled
                    // explanatory item after a delimiter.
                    if (canBeUninstalled) {
                        if (!promoteUninstall) {
                            listItems.add(
                                DropdownItem(0, progress == null) {
                                    SecondaryText(i18n.tr(actionStrings[5]))
                                }
                            )
                        }
                    } else {
                        listItems.add(DropdownItem.Delimiter)
                        listItems.add(
                            DropdownItem(
                                i18n.tra(actionStrings[10], actionStrings[24] to actionStrings[9], actionStrings[27] to toolName),
                                -1,
                                false
                            )
                        )
                    }
                    // The same counter and event data are used for open, close and the handler's
                    // item events. ManuallyInstalled(true) marks this menu apart from
                    // InstalledToolMenu.
                    val popupCounter = UI.InstalledToolsPopup
                    val eventData = Mouse + EventData.ManuallyInstalled(true)
                    Dropdown(
                        listItems.toList(),
                        ManuallyInstalledToolMenuHandler(snackbarManager, applicationManager, model, osIntegration, statisticsManager, popupCounter, eventData),
                        { statisticsManager.event(popupCounter, eventData + EventAction.Open) },
                        { statisticsManager.event(popupCounter, eventData + EventAction.Close) },
                        indication = MoreIconHoverIndication()
                    ) {
                        MoreIcon()
                    }
                }
            }
        }
    )
}

// Encoded strings of the link row, decoded once on first use.
private val linkStrings: Array<String> by lazy {
    decodeStrings(
        7,
        listOf(Triple("", 30, 50), Triple("", 19, 81)),
        0x13,
        intArrayOf(124, 106, 115, 75, 12, 60, 19)
    )
}

// Encoded strings of the actions menu, decoded once on first use.
private val menuStrings: Array<String> by lazy {
    decodeStrings(
        9,
        listOf(Triple("", 50, 60), Triple("", 28, 100)),
        7,
        intArrayOf(107, 18, 37, 37, 115, 27, 7)
    )
}

// Each part holds pieces laid out one after another, every piece but the first prefixed by its
// length as a char; a piece is unmasked with the part's key and a key chosen by char position.
private fun decodeStrings(
    count: Int,
    parts: List<Triple<String, Int, Int>>,
    singleCharMask: Int,
    positionKeys: IntArray
): Array<String> {
    val result = arrayOfNulls<String>(count)
    var next = 0
    for ((data, firstLength, key) in parts) {
        if (data.isEmpty()) return Array(count) { "" }
        var length = firstLength
        var start = 0
        while (true) {
            val chars = data.substring(start, start + length).toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor singleCharMask).toChar()
            }
            for (index in chars.indices) {
                chars[index] = (chars[index].code xor (key xor positionKeys[index % positionKeys.size])).toChar()
            }
            result[next++] = String(chars).intern()
            start += length
            if (start >= data.length) break
            length = data[start].code
            start++
        }
    }
    @Suppress("UNCHECKED_CAST")
    return result as Array<String>
}

/**
 * Row for a tool available online. Both the row click and the description link lead to the tool's
 * home URL, and the menu has a single item handled by OnlineToolMenuHandler.
 */
@Composable
fun OnlineTool(
    model: ApplicationManagerModelLocalEntryModel
) {

    val applicationManager = LocalApplicationManager.current
    val osIntegrationManager = LocalOsIntegration.current
    val snackbarManager = LocalSnackbarManager.current
    val i18n = LocalI18n.current
    val statisticsManager = LocalStatisticsManager.current
    val name = model.feedItem.name
    val vendor: Vendor = model.feedItem.vendor

    Tool(
        name = name,
        iconUrl = model.feedItem.iconUrl,
        vendor = vendor,
        description = {
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {

                // Links to homeUrl using the body2 text style.
                Link(
                    text = i18n.tr(linkStrings[5]),
                    url = model.feedItem.homeUrl,
                    textStyle = MaterialTheme.typography.body2
                )
            }
        },
        onClick = {
            statisticsManager.event(
                Counters.UI.Tools,
                EventAction.Launch + EventGenerator.Mouse + EventType.Online
            )
            osIntegrationManager.openUrl(model.feedItem.homeUrl)
        },
        action = {
            Row(
                modifier = Modifier
                    .padding(end = APP_HORIZONTAL_PADDING),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {

                // The only item's data is a string from the table rather than an Int id.
                // OnlineToolMenuHandler receives it when the item is clicked.
                Dropdown(
                    listOf(
                        DropdownItem(
                            i18n.tr(menuStrings[1]),
                            menuStrings[6]
                        )
                    ),
                    OnlineToolMenuHandler(statisticsManager, snackbarManager, model, applicationManager),
                    {
                        statisticsManager.event(
                            Counters.UI.ToolOnlineActions,
                            EventAction.Open + EventGenerator.Mouse
                        )
                    },
                    {
                        statisticsManager.event(
                            Counters.UI.ToolOnlineActions,
                            EventAction.Close + EventGenerator.Mouse
                        )
                    },
                    indication = MoreIconHoverIndication()
                ) {
                    MoreIcon()
                }
            }
        }
    )

}

/**
 * Child entry drawn under its installed parent. Arguments are positional: no vendor, never
 * selected or draggable, a 3-unit icon, and no description or action.
 */
@Composable
fun ChildTool(item: ToolOpenItem, model: ApplicationManagerModelLocalEntryModel) {
    val manager = LocalApplicationManager.current
    val statistics = LocalStatisticsManager.current

    Tool(
        item.feedItem.name, item.feedItem.iconUrl, Modifier, null, false, false,
        3.unit, {
            // Records a child launch, then starts the child item in GlobalScope with its parent
            // entry.
            statistics.event(Counters.UI.Tools, EventAction.Launch.plus(EventGenerator.Mouse).plus(EventType.ChildInstalled))
            GlobalScope.launch { launchChildTool(manager, model, item) }
        }
    )
}

@Composable
private fun NoToolsMessage() {
    val localI18n = LocalI18n.current

    // The bottom padding equals DEFAULT_TAB_HEIGHT, so the centred message sits higher than the
    // true centre by half the tab height.
    Column(
        modifier = Modifier.fillMaxSize().padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = DEFAULT_TAB_HEIGHT),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(localI18n.tr(strings[10]), style = MaterialTheme.typography.subtitle1)
    }
}

// Column title, followed by its count, which fades in and out with displayCount.
@Composable
internal fun ColumnHeader(
  title: String,
  count: Int,
  displayCount: Boolean,
  modifier: Modifier = Modifier,
) {
  Row(modifier) {
    Text(title)
    FadeInOut(displayCount) {
      Row {
        Spacer(Modifier.width(0.75.unit))
        SecondaryText(count.toString(), style = MaterialTheme.typography.subtitle2)
      }
    }
  }
}

/**
 * Shows the task name, an optional cancel link and a progress bar driven by ActionProgress.state.
 */
@Composable
internal fun ProgressBar(
  progress: ActionProgress,
) {
  val i18n = LocalI18n.current

  // sample(100) limits updates to at most one every 100 ms. The current state value is used until
  // the first sample arrives.
  val state = progress.state.sample(100).collectAsState(progress.state.value)
  // Created once with the starting value. Later values reach it only through the animation below.
  val animatedProgress = remember { Animatable(state.value) }
  // Each new sampled value restarts the animation towards it with the standard progress animation
  // spec.
  LaunchedEffect(state.value) {
    animatedProgress.animateTo(state.value, animationSpec = ProgressIndicatorDefaults.ProgressAnimationSpec)
  }

  // The task name is not part of the state flow, so it is refreshed from the onChanged signal. The
  // subscription is disposed with this composable.
  val title = remember { mutableStateOf(progress.shortTaskName) }
  DisposableSignalSubscription {
    progress.onChanged {
      title.value = progress.shortTaskName
    }
  }

  Column(
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start
  ) {
    Row(
      Modifier.fillMaxWidth(),
      horizontalArrangement = Arrangement.SpaceBetween,
      verticalAlignment = Alignment.Top
    ) {
      Text(
        text = title.value,
        modifier = Modifier.weight(1f),
        style = MaterialTheme.typography.body2
      )

      // The cancel link appears only for cancelable progress, and cancel runs in GlobalScope.
      if (progress.isCancelable) {
        LinkButton(
          text = i18n.tr(strings[5]),
          onClick = { GlobalScope.launch { progress.cancel() } }
        )
      }
    }

    val progressModifier = Modifier
      .padding(top = (0.5).unit)
      .fillMaxWidth().clip(RoundedCornerShape(ProgressIndicatorDefaults.StrokeWidth / 2))
    // Values at or below 0.0001 show the indeterminate bar; anything larger shows the animated
    // determinate value.
    if (state.value <= 0.0001f) {
      LinearProgressIndicator(
        modifier = progressModifier
      )
    }
    else {
      LinearProgressIndicator(
        progress = animatedProgress.value,
        modifier = progressModifier
      )
    }
  }
}

// Encoded table of the menu action ids matched by the dropdown click handler
private val menuActions: Array<String> by lazy { decodeMenuActions() }

private fun decodeMenuActions(): Array<String> {
    val result = arrayOfNulls<String>(10)
    var count = 0
    var data = ""
    var length = data.length
    var chunkLength = 8
    var index = -1
    var key = 86
    var lastPart = false
    if (length == 0) return Array(10) { "" }
    while (true) {
        index++
        val chunk = data.substring(index, index + chunkLength)
        result[count++] = decodeMenuAction(key, toMenuActionChars(chunk))
        index += chunkLength
        if (index < length) {
            chunkLength = data[index].code
            continue
        }
        if (lastPart) {
            break
        }
        data = ""
        length = data.length
        chunkLength = 2
        index = -1
        key = 87
        lastPart = true
    }
    @Suppress("UNCHECKED_CAST")
    return result as Array<String>
}

private fun toMenuActionChars(value: String): CharArray {
    val chars = value.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x72).toChar()
    }
    return chars
}

private fun decodeMenuAction(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 55
            1 -> 91
            2 -> 125
            3 -> 96
            4 -> 93
            5 -> 93
            else -> 114
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}

/**
 * Builds the installed tool's "more" menu. Each item carries an Int id that onItemClick dispatches
 * on and that is used as an index into menuActions for statistics.
 */
@Composable
private fun InstalledToolMenu(
    model: ApplicationManagerModelLocalEntryModel,
    available: Boolean,
) {
    val localApplicationManager = LocalApplicationManager.current
    val navigator = LocalNavigator.current
    val selfSettings = AppSettings.current
    val internalSettings = selfSettings.internal
    val statisticsManager = LocalStatisticsManager.current
    val i18n = LocalI18n.current
    val snackbarManager = LocalSnackbarManager.current
    val showBuildInfo = internalSettings.enabled && internalSettings.showInstalledBuild

    // Version actions and uninstall are disabled while any operation is in progress.
    val isOperationInProgress = model.progress != null

    // Item data is the index of its id in menuActions
    val items = ArrayList<DropdownItem<Int>>()

    if (model.settingsModel.resharper != null) {
        items.add(DropdownItem(i18n.tr(strings[67]), 7))
    }
    // Item 6 opens the tool's settings screen and is enabled only for installed entries.
    items.add(DropdownItem(i18n.tr(strings[4]), 6, model.isInstalled))

    // Item 9 opens the versions screen. It appears only when a remote entry exists for this
    // application type.
    if (available) {
        items.add(DropdownItem(i18n.tr(strings[57]), 9))
    }

    items.add(DropdownItem.Delimiter)

    model.defaultUpdate?.let {
        // With an expired or missing license, an extra item 4 is added before the update item, and
        // selecting it skips the default update.
        if (model.license.status == LicenseState.EXPIRED || model.license.status == LicenseState.NO_LICENSE) {
            val text = i18n.tra(
                strings[6],
                strings[55] to getToolVersion(it.feedItem, showBuildInfo)
            )
            items.add(DropdownItem(text, 4, !isOperationInProgress))
        }

        val text = i18n.tra(
            strings[52],
            strings[21] to getToolVersion(it.feedItem, showBuildInfo)
        )
        // Item 2 installs the default update and is labelled with its version.
        items.add(DropdownItem(text, 2, !isOperationInProgress))
    }

    model.installRollback?.let {
        val text = i18n.tra(
            strings[46],
            strings[21] to getToolVersion(it.feedItem, showBuildInfo)
        )
        // Item 1 rolls back to the previous installation.
        items.add(DropdownItem(text, 1, !isOperationInProgress))
    }

    model.downgrade?.let {
        // The downgrade model is the feed item itself, unlike the other entries, which wrap one in
        // feedItem.
        val text = i18n.tra(
            strings[35],
            strings[21] to getToolVersion(it, showBuildInfo)
        )
        items.add(DropdownItem(text, 3, !isOperationInProgress))
    }

    model.skippedUpdate?.let {
        val text = i18n.tra(
            strings[32],
            strings[21] to getToolVersion(it.feedItem, showBuildInfo)
        )
        // Item 0 offers the previously skipped update and is handled by the same update action as
        // item 2.
        items.add(DropdownItem(text, 0, !isOperationInProgress))
    }

    // Item 5 uninstalls after confirmation. Its text uses the onError colour.
    items.add(
        DropdownItem(5, !isOperationInProgress) {
            CompositionLocalProvider(
                LocalContentColor provides MaterialTheme.colors.onError
            ) {
                Text(
                    text = i18n.tr(strings[45])
                )
            }
        }
    )

    val event = Counters.UI.InstalledToolsPopup
    val eventData = EventGenerator.Mouse + EventData.ManuallyInstalled(false)

    Dropdown(
        items,
        onItemClick = { item ->
            when (item) {
                // The navigation ids 6 and 9 run at once on the UI side. The version and settings
                // actions are launched in GlobalScope so they outlive the menu.
                6 -> {
                    statisticsManager.event(Counters.UI.ToolSettings, EventAction.Open + EventGenerator.Mouse)
                    navigator.navigate(
                        Screen.InstalledToolSettings(
                            ApplicationIdAndChannel(model.feedItem.applicationType, model.channelId)
                        )
                    )
                }

                9 -> {
                    navigator.navigate(Screen.ToolVersions(model.feedItem.applicationType, model.feedItem.name))
                }

                1 -> {
                    GlobalScope.launch {
                        rollbackApplicationAction(localApplicationManager, model)
                    }
                }

                4 -> {
                    GlobalScope.launch {
                        skipDefaultUpdateAction(localApplicationManager, model)
                    }
                }

                3 -> {
                    GlobalScope.launch {
                        downgradeApplicationAction(localApplicationManager, model)
                    }
                }

                0, 2 -> {
                    GlobalScope.launch {
                        updateApplicationAction(localApplicationManager, model)
                    }
                }

                7 -> {
                    GlobalScope.launch {
                        localApplicationManager.applySettingsModel(
                            model.feedItem.applicationType,
                            model.channelId,
                            model.settingsModel
                        )
                    }
                }

                5 -> {
                    // confirmAndUninstall launches its own coroutine, so no launch is needed here.
                    confirmAndUninstall(snackbarManager, localApplicationManager, model)
                }
            }

            val itemEventDescription = SelectedItem.mapValueToEventData(menuActions[item])
            if (itemEventDescription != null) {
                statisticsManager.event(
                    event,
                    eventData + EventAction.Action + itemEventDescription
                )
            }
        },
        onClose = { statisticsManager.event(event, eventData + EventAction.Close) },
        onOpen = { statisticsManager.event(event, eventData + EventAction.Open) },
        indication = MoreIconHoverIndication(),
    ) {
        MoreIcon()
    }
}

/**
 * Treats null and "" the same, returning the fallback for both.
 */
private fun ifNullOrEmpty(value: String?, defaultValue: String): String =
    if (value == null || value.isEmpty()) defaultValue else value

/**
 * Local entries match on the displayed name (custom name first), the version or the build.
 */
private fun matches(model: ApplicationManagerModelLocalEntryModel, text: String): Boolean {
    val settings = model.settings
    return valueMatches(ifNullOrEmpty(settings?.customName, model.feedItem.name), text)
            || valueMatches(model.feedItem.version, text)
            || valueMatches(model.feedItem.build, text)
}

/**
 * Remote entries match on the feed name only.
 */
private fun matches(model: ApplicationManagerModelRemoteEntryModel, text: String): Boolean =
    valueMatches(model.feedItem.name, text)

/**
 * Case-insensitive substring test. An empty sample matches every value.
 */
private fun valueMatches(value: String, sample: String): Boolean =
    if (sample.isEmpty()) true else value.contains(sample, ignoreCase = true)

/**
 * Asks for confirmation in a snackbar and uninstalls only on an explicit true. A false or null
 * result leaves the tool installed.
 */
internal fun confirmAndUninstall(
    snackbarManager: SnackbarManager,
    applicationManager: ApplicationManager,
    entry: ApplicationManagerModelLocalEntryModel
) {
    // Runs in GlobalScope, so waiting for the user's answer never blocks the caller.
    GlobalScope.launch {
        val settings = entry.settings
        val info = SnackbarInfo.confirmUninstall(
            ifNullOrEmpty(settings?.customName, entry.feedItem.name)
        )
        val confirmed = snackbarManager.showSnackbar(info)
        if (confirmed == true) {
            applicationManager.uninstallApplication(
                entry.feedItem.applicationType,
                entry.channelId
            )
        }
    }
}

/**
 * Parses an ISO-8601 instant and converts it to the system's current offset. A local time of
 * exactly 00:00 selects the first pattern; any other time selects the second. Any parse or format
 * failure is logged and yields "".
 */
private fun formatReleasedDate(date: String, locale: Locale): String {
    return try {
        val time = LocalDateTime.ofInstant(
            Instant.parse(date),
            OffsetDateTime.now().offset
        )
        // The test runs on local time, so an instant at midnight UTC read at +02:00 becomes 02:00
        // and uses the second pattern.
        val formatter = if (time.get(ChronoField.HOUR_OF_DAY) == 0
            && time.get(ChronoField.MINUTE_OF_HOUR) == 0
        ) DateTimeFormatter.ofPattern(strings[3])
        else DateTimeFormatter.ofPattern(strings[9])
        formatter.withLocale(locale).localizedBy(locale).format(time)
    } catch (e: Throwable) {
        Logger.error(e)
        ""
    }
}

private fun getToolVersion(feedItem: RemoteFeedItem, withBuild: Boolean): String =
    getToolVersion(feedItem.version, if (withBuild) feedItem.build else null)

private fun getToolVersion(feedItem: ApplicationManagerModelRemoteFeedItem, withBuild: Boolean): String =
    getToolVersion(feedItem.version, if (withBuild) feedItem.build else null)

/**
 * With no build this returns the bare version. With a build it appends a separator from the table,
 * the build and a closing parenthesis.
 */
private fun getToolVersion(version: String, build: String? = null): String {
    return if (build == null) {
        version
    } else {
        StringBuilder().append(version).append(strings[28]).append(build).append(')').toString()
    }
}

/**
 * Moves the selection by delta inside the launched coroutine, under the mutex. The result is
 * clamped to -1..size-1, and the key is refreshed to match.
 */
private fun moveSelectionTo(
    scope: CoroutineScope,
    selectionMutex: Mutex,
    selectedIndex: MutableState<Int>,
    selectedKey: MutableState<ApplicationIdAndChannel?>,
    items: List<ToolItem>,
    delta: Int
) {
    scope.launch {
        selectionMutex.lock()
        try {
            // -1 means nothing is selected
            selectedIndex.value = (selectedIndex.value + delta).coerceIn(-1, items.size - 1)
            selectedKey.value = if (selectedIndex.value > -1) items[selectedIndex.value].key else null
        } finally {
            selectionMutex.unlock()
        }
    }
}

/**
 * Swaps the selected installed tool with the row delta positions away and saves the resulting
 * order. It does nothing when disabled, when nothing is selected or when the move would not change
 * position.
 */
private fun moveToolItemTo(disabled: Boolean, scope: CoroutineScope, selectionMutex: Mutex, selectedIndex: MutableState<Int>, storageManager: StorageManager, toolsOrder: MutableState<List<ApplicationIdAndChannel>>, selectedKey: MutableState<ApplicationIdAndChannel?>, items: List<ToolItem>, delta: Int) {

	if (disabled) {
		return
	}
	scope.launch {
		selectionMutex.withLock {
			val from = selectedIndex.value
			// Also covers a stale index left over from a longer list.
			if (from !in 0 .. items.lastIndex) {
				return@withLock
			}

			// Clamping means a move past either end becomes a no-op through the check below.
			val target = (from + delta).coerceIn(0, items.lastIndex)
			if (target == from) {
				return@withLock
			}

			// The saved order becomes exactly the keys of the list on screen. Reordering is
			// disabled under a filter, so that is every installed tool.
			val orderedKeys = ArrayList<ApplicationIdAndChannel>(items.size)
			for (item in items) {
				orderedKeys.add(item.key)
			}
			val newOrderedKeys: MutableList<ApplicationIdAndChannel> = orderedKeys.toMutableList()
			// swap the selected key with the key at the target position
			newOrderedKeys[from] = newOrderedKeys.set(target, newOrderedKeys[from])
			toolsOrder.value = newOrderedKeys
			// Storage is written in a separate coroutine, so the mutex is not held during the
			// write.
			scope.launch { persistToolOrder(storageManager, newOrderedKeys) }
			// The selection follows the moved tool to its new position.
			selectedKey.value = newOrderedKeys[target]
			selectedIndex.value = target
		}
	}
}

/**
 * Lays out the installed rows, an extra animated row, then the manual, online and available
 * sections. Each section's header toggles its visibility.
 */
@Composable
private fun ColumnScope.ToolsListContent(
    installedTools: List<ToolItem>,
    i18n: I18n,
    manuallyInstalledTools: List<ApplicationManagerModelLocalEntryModel>,
    onlineTools: List<ApplicationManagerModelLocalEntryModel>,
    availableTools: List<ApplicationManagerModelRemoteEntryModel>,
    enforcedAvailableToolsVisibility: MutableState<Boolean?>,
    availableToolsVisible: MutableState<Boolean>,
    filter: String,
    model: ModelJson,
    applicationManager: ApplicationManager,
    statisticsManager: StatisticsManager,
    selectedIndex: MutableState<Int>,
    enforcedManualToolsVisibility: MutableState<Boolean?>,
    manualToolsVisible: MutableState<Boolean>,
    scope: CoroutineScope,
    storageManager: StorageManager,
    enforcedOnlineToolsVisibility: MutableState<Boolean?>,
    onlineToolsVisible: MutableState<Boolean>,
    readyToInstallTools: List<ApplicationManagerModelRemoteEntryModel>,
) {
    ToolsListColumnContent(installedTools, selectedIndex)(this)
    Row(Modifier.padding(start = APP_HORIZONTAL_PADDING)) {
        ToolsListAnimatedContent(filter, model, i18n, applicationManager, statisticsManager)()
    }
    // The section header follows the unfiltered manual list, so it stays visible even when the
    // filter hides all of its rows.
    if (model.manual.isNotEmpty()) {
        SectionHeader(ToolsListToggleAction(scope, enforcedManualToolsVisibility, manualToolsVisible, storageManager)) {
            ToolsListHeaderContent(i18n, model, enforcedManualToolsVisibility, manualToolsVisible)()
        }
        // Visibility is the enforced value when it is non-null, and otherwise the saved
        // preference.
        if (enforcedManualToolsVisibility.value ?: manualToolsVisible.value) ManuallyInstalledToolsLambda(manuallyInstalledTools)(this)
    }
    if (model.online.isNotEmpty()) {
        SectionHeader(OnlineToolsClickLambda(scope, enforcedOnlineToolsVisibility, onlineToolsVisible, storageManager)) {
            OnlineToolsHeaderLambda(i18n, model, enforcedOnlineToolsVisibility, onlineToolsVisible)()
        }
        if (enforcedOnlineToolsVisibility.value ?: onlineToolsVisible.value) OnlineToolsLambda(onlineTools)(this)
    }
    // The header follows the unfiltered ready-to-install list, while the rows below use the
    // filtered availableTools.
    if (readyToInstallTools.isNotEmpty()) {
        // Keyed by the state objects. A filter change replaces the enforced state, which rebuilds
        // this derived state.
        val resolvedAvailableToolsVisibility = remember(enforcedAvailableToolsVisibility, availableToolsVisible) {
            derivedStateOf { enforcedAvailableToolsVisibility.value ?: availableToolsVisible.value }
        }
        // Without a filter, the toggle flips the saved preference and persists it. With a filter,
        // it flips only the enforced value, which is not saved and is reset when the filter or
        // match count changes.
        val hideAvailableToolsAction: () -> Unit = {
            val enforced = enforcedAvailableToolsVisibility.value
            if (enforced == null) {
                availableToolsVisible.value = !availableToolsVisible.value
                scope.launch { storageManager.update(SetDisplayAvailableToolsLambda(availableToolsVisible)) }
            } else {
                enforcedAvailableToolsVisibility.value = !enforced
            }
        }
        SectionHeader(hideAvailableToolsAction) {
            AvailableToolsHeader(i18n, readyToInstallTools, hideAvailableToolsAction, resolvedAvailableToolsVisibility, enforcedAvailableToolsVisibility, availableToolsVisible)()
        }
        if (resolvedAvailableToolsVisibility.value) AvailableToolsList(availableTools)(this)
    }
}

@Composable
private fun SectionHeader(onClick: () -> Unit, content: @Composable () -> Unit) {
    // The whole padded header row is clickable and shows the hand cursor.
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).cursor(Cursor.Hand).padding(APP_HORIZONTAL_PADDING, 1.unit)) {
        content()
    }
}

/**
 * Plain readers and writers of the section visibility states, doing nothing beyond get and set.
 */
internal fun onlineToolsVisibleValue(state: MutableState<Boolean>) = state.value

internal fun enforcedOnlineToolsVisibilityValue(state: MutableState<Boolean?>) = state.value

internal fun setOnlineToolsVisible(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun setEnforcedOnlineToolsVisibility(state: MutableState<Boolean?>, value: Boolean) {
    state.value = value
}

internal fun availableToolsVisibleValue(state: MutableState<Boolean>) = state.value

private suspend fun launchTool(manager: ApplicationManager, tool: ApplicationManagerModelLocalEntryModel) = activateInstalledTool(manager, tool)

private suspend fun launchChildTool(manager: ApplicationManager, tool: ApplicationManagerModelLocalEntryModel, item: ToolOpenItem) =
    activateChildTool(manager, tool, item)

/**
 * Returns a click handler. Each call launches one update-all action in GlobalScope.
 */
internal fun updateAllApplications(applicationManager: ApplicationManager): () -> Unit =
    { GlobalScope.launch { UpdateAllApplicationsAction(applicationManager)() } }

/**
 * Records the statistics event before running the wrapped action.
 */
internal fun updateAllStatistics(statisticsManager: StatisticsManager, action: () -> Unit): () -> Unit = {
    statisticsManager.event(Counters.UI.Tools, EventAction.Action + EventGenerator.Mouse)
    action()
}

/** Shows the tool's folder in the file manager. */
internal suspend fun showInFileManager(os: OSIntegrationManager, entry: ApplicationManagerModelLocalEntryModel) = os.openPath(entry.fullPath)

/**
 * Replaces the saved tools order with the given keys.
 */
private suspend fun persistToolOrder(storageManager: StorageManager, keys: List<ApplicationIdAndChannel>) =
    storageManager.update { it.toolsOrder = keys }

/**
 * The filtered flag is passed as disabled, so dragging down does nothing while a filter is
 * applied.
 */
private fun moveSelectionDown(items: List<ToolItem>, filtered: Boolean, scope: CoroutineScope, mutex: Mutex, index: MutableState<Int>, storageManager: StorageManager, toolsOrder: MutableState<List<ApplicationIdAndChannel>>, key: MutableState<ApplicationIdAndChannel?>) =
    moveToolItemTo(filtered, scope, mutex, index, storageManager, toolsOrder, key, items, 1)

private fun moveSelectionUp(items: List<ToolItem>, filtered: Boolean, scope: CoroutineScope, mutex: Mutex, index: MutableState<Int>, storageManager: StorageManager, toolsOrder: MutableState<List<ApplicationIdAndChannel>>, key: MutableState<ApplicationIdAndChannel?>) =
    moveToolItemTo(filtered, scope, mutex, index, storageManager, toolsOrder, key, items, -1)

/**
 * A delta of minus the index lands on 0. With no selection the index is -1, the delta becomes +1
 * and the first row is selected.
 */
private fun moveSelectionToHome(items: List<ToolItem>, index: MutableState<Int>, scope: CoroutineScope, mutex: Mutex, key: MutableState<ApplicationIdAndChannel?>) =
    moveSelectionTo(scope, mutex, index, key, items, -index.value)

/**
 * A delta equal to the list size always clamps to the last row.
 */
private fun moveSelectionToEnd(items: List<ToolItem>, scope: CoroutineScope, mutex: Mutex, index: MutableState<Int>, key: MutableState<ApplicationIdAndChannel?>) =
    moveSelectionTo(scope, mutex, index, key, items, items.size)

/**
 * Moves up at most nine rows and stops at 0. From index 4 the delta is -4; with no selection,
 * min(9, -1) = -1 gives +1, so the first row is selected.
 */
private fun movePageUp(items: List<ToolItem>, page: Int, index: MutableState<Int>, scope: CoroutineScope, mutex: Mutex, key: MutableState<ApplicationIdAndChannel?>) =
    moveSelectionTo(scope, mutex, index, key, items, -minOf(page, index.value))

/**
 * Nine rows down, clamped to the last row.
 */
private fun movePageDown(items: List<ToolItem>, page: Int, scope: CoroutineScope, mutex: Mutex, index: MutableState<Int>, key: MutableState<ApplicationIdAndChannel?>) =
    moveSelectionTo(scope, mutex, index, key, items, page)

private fun moveSelectionDownByOne(items: List<ToolItem>, scope: CoroutineScope, mutex: Mutex, index: MutableState<Int>, key: MutableState<ApplicationIdAndChannel?>) =
    moveSelectionTo(scope, mutex, index, key, items, 1)

private fun moveSelectionUpByOne(items: List<ToolItem>, scope: CoroutineScope, mutex: Mutex, index: MutableState<Int>, key: MutableState<ApplicationIdAndChannel?>) =
    moveSelectionTo(scope, mutex, index, key, items, -1)

/**
 * The Enter action receives the mutex, list and index, and runs in the list's coroutine scope.
 */
private fun activateSelection(scope: CoroutineScope, mutex: Mutex, items: List<ToolItem>, index: MutableState<Int>) {
    scope.launch { ToolSelectionEnterAction(mutex, items, index)() }
}
