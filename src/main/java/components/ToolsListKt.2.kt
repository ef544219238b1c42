package components

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntSize
import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.demo.LocalStorageManager
import components.layout.ScrollableColumn
import compose.navigation.DragDown
import compose.navigation.DragUp
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import unnamed.DisposableShortcutSubscription

val LocalViewportSize: ProvidableCompositionLocal<IntSize> = compositionLocalOf { IntSize.Zero }

val LocalViewportScrollState: ProvidableCompositionLocal<ScrollState> = compositionLocalOf { ScrollState(0) }

@Composable
fun ToolsList(
    model: ModelJson,
    filter: String = "",
) {
    val applicationManager = LocalApplicationManager.current
    val storageManager = LocalStorageManager.current
    val statisticsManager = LocalStatisticsManager.current
    val density = LocalDensity.current.density
    val i18n = LocalI18n.current
    val scrollState = rememberScrollState()
    val size = remember { mutableStateOf(IntSize.Zero) }
    val selectedIndex = remember { mutableStateOf(-1) }
    val selectedKey = remember { mutableStateOf<ApplicationIdAndChannel?>(null) }
    val selectionMutex = remember { Mutex() }
    val scope = rememberCoroutineScope()

    val listIsFiltered = filter.isNotEmpty()

    val installedTools =
        model.local
            .filter { it.matches(filter) }
            .map { tool ->
                ToolItem(
                    ApplicationIdAndChannel(tool.feedItem.applicationType, tool.channelId),
                    { if (tool.isInstalled) scope.launch { launchTool(applicationManager, tool) } },
                ) { highlight ->
                    val hasUpdate = model.remote.any { it.feedItem.applicationType == tool.feedItem.applicationType }
                    InstalledTool(tool, !listIsFiltered, highlight, hasUpdate)
                    tool.openItems
                        .filter { !it.isPrivate }
                        .forEach {
                            ChildTool(it, tool)
                        }
                }
            }
    val manuallyInstalledTools =
        model.manual
            .filter { it.matches(filter) }
    val onlineTools =
        model.online
            .filter { it.matches(filter) }
    val installedToolsIds = model.local.map { it.feedItem.applicationType }.toSet()
    val onlineToolsIds = model.online.map { it.feedItem.applicationType }.toSet()
    val readyToInstallTools =
        model.remote
            .filter { remoteItem ->
                !installedToolsIds.contains(remoteItem.feedItem.applicationType) && !onlineToolsIds.contains(remoteItem.feedItem.applicationType)
            }
    val availableTools =
        readyToInstallTools
            .filter { it.matches(filter) }

    val manualToolsVisible =
        rememberSaveable {
            mutableStateOf(
                storageManager.storage.displayManuallyInstalledTools,
            )
        }
    // null while no filter is set, otherwise whether the filtered section has entries
    val enforcedManualToolsVisibility =
        remember(filter, manuallyInstalledTools.size) {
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

    if (installedTools.isEmpty() && manuallyInstalledTools.isEmpty() && onlineTools.isEmpty() && availableTools.isEmpty()) {
        NoToolsMessage()
        return
    }

    // Keep the selection on the same tool when the list of installed tools changes
    LaunchedEffect(installedTools.size) {
        selectionMutex.withLock {
            selectedIndex.value = installedTools.indexOfFirst { it.key == selectedKey.value }
            if (selectedIndex.value == -1) {
                selectedKey.value = null
            }
        }
    }
    DisposableShortcutSubscription(installedTools) {
        addShortcut(DragDown) {
            moveSelectionDown(installedTools, listIsFiltered, scope, selectionMutex, selectedIndex, applicationManager, selectedKey)
        }
        addShortcut(DragUp) {
            moveSelectionUp(installedTools, listIsFiltered, scope, selectionMutex, selectedIndex, applicationManager, selectedKey)
        }
        addShortcut(Key.Home) {
            moveSelectionToHome(installedTools, selectedIndex, scope, selectionMutex, selectedKey)
        }
        addShortcut(Key.MoveEnd) {
            moveSelectionToEnd(installedTools, scope, selectionMutex, selectedIndex, selectedKey)
        }
        addShortcut(Key.PageUp) {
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
                    size.value = it.size / density.toInt()
                },
        scrollState = scrollState,
    ) {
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
