/*
 * Lays out the app-wide settings as a sequence of fields. Each field reads its current value from
 * AppSettings.current and writes changes through the settings manager. Every write runs on a
 * GlobalScope coroutine, so a control shows its new value only after the settings it reads change.
 * The statistics preference has an expandable description whose expanded flag is remembered here
 * and passed down. StatisticsDescriptionContent switches on the same kind of flag between a short
 * form and the full text.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.datamodel.ApplicationQuality
import com.jetbrains.toolbox.datamodel.UILanguage
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalSettingsManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager

import compose.AppSettings
import compose.components.form.BooleanPreference
import compose.components.form.Field
import compose.components.form.HotkeyInput

import jewel.DropdownItem
import jewel.Select

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.xnap.commons.i18n.I18n

/** Theme, language, hotkey, autostart, the app's own updates and statistics. */
@Composable
fun AppearanceBehaviorSection(updates: UpdateInfo) {
    val settings = AppSettings.current
    val settingsManager = LocalSettingsManager.current
    val statisticsManager = LocalStatisticsManager.current
    val i18n = LocalI18n.current
    // Remembered for as long as this section stays composed: the description keeps its expanded
    // state across recompositions and starts collapsed again when the section is recreated.
    val fullTextShown = remember { mutableStateOf(false) }

    Field(label = i18n.tr("Theme")) {
        ThemeToggleGroupContent(i18n, settings, settingsManager)
    }
    Field(label = i18n.tr("Language")) {
        Select(
            UILanguage.values().map { DropdownItem(it.name, it) },
            selectedItem = settings.ui.language,
            onSelectItem = LanguageChangeHandler(statisticsManager, settingsManager),
        )
    }
    HotkeyInput(
        value = settings.ui.hotkey,
        onValueChange = { GlobalScope.launch { SaveHotkeySuspend(settingsManager, it)() } },
        label = i18n.tr("Hotkey"),
    )
    BooleanPreference(
        text = i18n.tr("Start at login"),
        value = settings.autostart,
        onChange = { GlobalScope.launch { updateAutostart(settingsManager, it) } },
    )
    BooleanPreference(
        text = i18n.tr("Update automatically"),
        value = settings.update.installAutomatically,
        onChange = { GlobalScope.launch { updateInstallAutomatically(settingsManager, it) } },
    )
    Field(label = i18n.tr("Update quality")) {
        Select(
            ApplicationQuality.values().map { DropdownItem(it.name, it) },
            selectedItem = settings.update.filter.quality,
            onSelectItem = QualityChangeListener(settingsManager),
        )
    }
    BooleanPreference(
        text = i18n.tr("Send usage statistics"),
        value = settings.statistics.enabled,
        onChange = { GlobalScope.launch { StatisticsSettingUpdate(settingsManager, it)() } },
        description = { AppearanceBehaviorDescriptionContent(i18n, fullTextShown) },
    )
}

/** The statistics description: a "more" link, or the full text with a "less" link. */
@Composable
internal fun RowScope.StatisticsDescriptionContent(i18n: I18n, fullTextShown: MutableState<Boolean>) {
    // Expanded, the full text and a link are stacked in a column that takes the row's remaining
    // width through weight(1f). Collapsed, one link row is shown.
    if (fullTextShown.value) {
        Column(Modifier.weight(1f)) {
            Row { AppearanceBehaviorRowContent(i18n) }
            Row { AppearanceBehaviorLinkContent(i18n, fullTextShown) }
        }
    } else {
        // FullTextLinkRowContent returns a RowScope function; passing this runs it inside the
        // current row.
        FullTextLinkRowContent(i18n, fullTextShown)(this)
    }
}
