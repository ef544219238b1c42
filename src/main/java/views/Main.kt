/*
 * Builds the main window content. Main registers a search shortcut and a default key handler that
 * both drive one FocusRequester, then places Header above a two-tab switch whose selected side is
 * read from the navigator. Header lays out SearchField and MainMenu, plus links shown only when an
 * update or unseen release notes exist. SearchField edits whichever filter state Main hands it, so
 * one field serves both tabs, and MainMenu runs its suspend actions in a scope tied to its
 * composition.
 */
package views

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.demo.LocalAccountManager
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalApplicationWindow
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalProjectsManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.demo.LocalStorageManager
import com.jetbrains.toolbox.demo.LocalUpdateManager
import com.jetbrains.toolbox.i18n.tra
import components.ProjectsList
import components.ToolsList
import components.layout.ViewTopSpacer
import compose.AppSettings
import compose.components.POSITIONS
import compose.components.TabSwitch
import compose.components.TabSwitchItem
import compose.jewel.tooltip
import compose.navigation.search
import jewel.Dropdown
import jewel.DropdownItem
import jewel.IconButton
import jewel.IconWithWord
import jewel.LinkButton
import jewel.icons.Icon
import jewel.icons.icon.Clear
import jewel.icons.icon.Search
import jewel.icons.icon.Settings
import jewel.unit
import kotlinx.coroutines.launch
import navigation.LocalNavigator
import navigation.getTitle
import unnamed.APP_HORIZONTAL_PADDING
import unnamed.DisposableShortcutSubscription
import unnamed.HEADER_BACKGROUND
import unnamed.SECONDARY_TEXT_COLOR
import unnamed.jba

/**
 * The main screen: a header with the search field, the self-update and what's-new links and the menu, over the Tools and
 * Projects tabs. Each tab keeps its own filter; only the visible tab's list is composed, so only it takes the keyboard.
 */
@Composable
fun Main(state: ModelJson, updates: UpdateInfo) {
    val navigator = LocalNavigator.current
    val i18n = LocalI18n.current
    val statisticsManager = LocalStatisticsManager.current
    val window = LocalApplicationWindow.current
    val projects by LocalProjectsManager.current.projects.collectAsState()
    // Each tab's filter survives recreation of the composition through saveable state, so
    // switching tabs keeps both texts.
    val toolFilter = rememberSaveable(init = ToolFilterState)
    val projectFilter = rememberSaveable(init = ProjectFilterState)
    val toolsTab = navigator.mainPageTab == Tab.Tools
    // The field, the key handler and the lists all use this choice, so switching tabs swaps which
    // text the search field shows and edits.
    val filter = if (toolsTab) toolFilter else projectFilter
    val focusRequester = remember { FocusRequester() }
    // Nothing has come from the tools backend yet
    val loading = state == ModelJson()
    // Keyed on Unit, so the search shortcut is added once for the life of this screen and removed
    // when it leaves composition.
    DisposableShortcutSubscription(Unit) {
        addShortcut(search, action = SearchFieldActivation(statisticsManager, navigator, focusRequester))
    }
    // Keyed on the chosen filter, so a tab switch disposes the old handler through
    // SearchFieldDisposable and installs one bound to the new tab's filter.
    DisposableEffect(filter) {
        window.defaultKeyDownAction = SearchFieldKeyHandler(filter, focusRequester)
        SearchFieldDisposable(window)
    }
    Column(Modifier.fillMaxSize()) {
        ViewTopSpacer(AppSettings.current.ui.windowMode)
        Header(updates, filter, focusRequester)
        TabSwitch(
            TabSwitchItem(Tab.Tools.getTitle(), paddingValues = PaddingValues(), scrollable = false) {
                // The loader animates out once data arrives, and only then is the list composed.
                // Neither appears on the hidden tab.
                AnimatedVisibility(toolsTab && loading) { ToolsLoader(i18n)(this) }
                if (toolsTab && !loading) ToolsList(state, toolFilter.value)
            },
            TabSwitchItem(Tab.Projects.getTitle(), paddingValues = PaddingValues(), scrollable = false) {
                AnimatedVisibility(!toolsTab && loading) { ProjectsLoader(i18n)(this) }
                if (!toolsTab && !loading) ProjectsList(projects, projectFilter.value)
            },
            { position, generator ->
                statisticsManager.event(Counters.UI.SelfTabs, EventAction.Switch + generator)
                navigator.changeTab(if (position == POSITIONS.LEFT) Tab.Tools else Tab.Projects)
            },
            if (toolsTab) POSITIONS.LEFT else POSITIONS.RIGHT,
            Modifier.weight(1f),
        )
    }
}

@Composable
private fun Header(updates: UpdateInfo, filter: MutableState<String>, focusRequester: FocusRequester) {
    val i18n = LocalI18n.current
    val storageManager = LocalStorageManager.current
    // Read from storage once per entry into composition. WhatsNewAction gets this state and can
    // update it, which hides the link without a new storage read.
    val lastShownVersion = remember { mutableStateOf(storageManager.storage.lastShownWhatsNewVersion) }
    Column(Modifier.background(HEADER_BACKGROUND).padding(start = APP_HORIZONTAL_PADDING, end = 1.unit, bottom = 1.unit)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            SearchField(filter, focusRequester, Modifier.weight(1f))
            MainMenu()
        }
        AnimatedVisibility(updates.updateAvailable) { MainUpdateLink(i18n, updates, LocalUpdateManager.current)(this) }
        // Shown only when the current feed item carries release notes and the stored version
        // differs from WhatsNewAction.versionMarker.
        AnimatedVisibility(updates.currentFeedItem?.whatsNew != null && lastShownVersion.value != WhatsNewAction.versionMarker) {
            LinkButton(
                i18n.tra("What's new in {version}", "version" to updates.current),
                WhatsNewAction(LocalStatisticsManager.current, updates, LocalNavigator.current, lastShownVersion, storageManager),
            )
        }
    }
}

@Composable
private fun SearchField(filter: MutableState<String>, focusRequester: FocusRequester, modifier: Modifier) {
    val i18n = LocalI18n.current
    val focusManager = LocalFocusManager.current
    // Updated by onFocusChanged on the text field and read by the search icon's action.
    val isFocused = remember { mutableStateOf(false) }
    // The text with its cursor while typing; a filter set from outside (type-to-search, clear) puts the cursor at its end
    val edited = remember { mutableStateOf(TextFieldValue()) }
    val hint = i18n.tr("Search")
    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        IconButton(
            Icon.Search, 2.unit, 3.unit, hint,
            SearchFieldBlurAction({ focusManager.clearFocus() }, LocalStatisticsManager.current, LocalNavigator.current, focusRequester, isFocused),
            // Clicking the icon must not take the focus: the action checks whether the field has it
            Modifier.focusProperties { canFocus = false }, Color.White,
            word = null, // the field beside it shows the hint
        )
        // Reuses the edited value while its text matches the filter, which keeps the cursor and
        // selection. Otherwise it rebuilds the value; for example, a filter set to "ab" from
        // outside gives TextFieldValue("ab", TextRange(2)).
        BasicTextField(
            if (edited.value.text == filter.value) edited.value else TextFieldValue(filter.value, TextRange(filter.value.length)),
            {
                // Stores the edited value before the filter, so the next composition finds
                // matching text and keeps the cursor.
                edited.value = it
                filter.value = it.text
            },
            Modifier.weight(1f).padding(start = 1.unit).focusRequester(focusRequester).onFocusChanged { isFocused.value = it.isFocused }
                .onPreviewKeyEvent {
                    // Escape is consumed only on key down with a non-empty filter. With an empty
                    // filter, true is not returned and the key passes on to other handlers.
                    val clear = it.key == Key.Escape && it.type == KeyEventType.KeyDown && filter.value.isNotEmpty()
                    if (clear) ClearSearchAction(filter)()
                    clear
                }
                .tooltip { SearchFieldTooltipContent(hint)() },
            textStyle = MaterialTheme.typography.body1.copy(color = Color.White),
            singleLine = true,
            cursorBrush = SolidColor(Color.White),
        ) { field ->
            Box {
                // Drawn under the field's own content, so the hint shows only while the filter is
                // empty.
                if (filter.value.isEmpty()) Text(hint, color = SECONDARY_TEXT_COLOR.dark, style = MaterialTheme.typography.body1)
                field()
            }
        }
        // The clear button exists only while there is text to clear.
        if (filter.value.isNotEmpty()) {
            IconButton(
                Icon.Clear, 2.unit, 3.unit, null, ClearSearchAction(filter),
                Modifier.tooltip { SearchTooltipContent(i18n)() }, Color.White,
            )
        }
    }
}

@Composable
private fun MainMenu() {
    val i18n = LocalI18n.current
    val statisticsManager = LocalStatisticsManager.current
    val navigator = LocalNavigator.current
    // Depends on exactly one provider of that type being registered, or the lookup throws during
    // composition.
    val jba = LocalAccountManager.current.jba
    val account by jba.account.collectAsState()
    val scope = rememberCoroutineScope()
    // listOfNotNull drops the log-in entry whenever an account is present, so the menu has four or
    // five items.
    val items = listOfNotNull<DropdownItem<suspend () -> Unit>>(
        DropdownItem(i18n.tr("Settings"), SettingsOpen(statisticsManager, navigator)::execute),
        DropdownItem(i18n.tr("Refresh"), ApplicationRefresh(LocalApplicationManager.current)::execute),
        DropdownItem(i18n.tr("Open URL"), OpenUrl(LocalOsIntegration.current)::execute),
        if (account == null) DropdownItem(i18n.tr("Log in"), AuthenticationWarningLogIn(jba)::invoke) else null,
        DropdownItem(i18n.tr("Quit"), suspend { with(MainMenuExit) { scope.exitApplication() } }),
    )
    // Actions run in a scope tied to this composable, so any still running are cancelled when the
    // menu leaves composition.
    Dropdown(items, { action -> scope.launch { action() } }) {
        IconWithWord(Icon.Settings, i18n.tr("Menu"), Modifier.padding(0.5.unit).size(2.unit), Color.White)
    }
}
