package components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.SnackbarInfo
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.manager.SnackbarManager
import java.time.Instant
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoField
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import org.tinylog.kotlin.Logger

private lateinit var strings: Array<String>

private fun ifNullOrEmpty(value: String?, defaultValue: String): String =
    if (value == null || value.isEmpty()) defaultValue else value

private fun matches(model: ApplicationManagerModelLocalEntryModel, text: String): Boolean {
    val settings = model.settings
    return valueMatches(ifNullOrEmpty(settings?.customName, model.feedItem.name), text)
            || valueMatches(model.feedItem.version, text)
            || valueMatches(model.feedItem.build, text)
}

private fun matches(model: ApplicationManagerModelRemoteEntryModel, text: String): Boolean =
    valueMatches(model.feedItem.name, text)

private fun valueMatches(value: String, sample: String): Boolean =
    if (sample.isEmpty()) true else value.contains(sample, ignoreCase = true)

private fun confirmAndUninstall(
    snackbarManager: SnackbarManager,
    applicationManager: ApplicationManager,
    entry: ApplicationManagerModelLocalEntryModel
) {
    GlobalScope.launch {
        val settings = entry.settings
        val info = SnackbarInfo.Companion.confirmUninstall(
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

private fun formatReleasedDate(date: String, locale: Locale): String {
    return try {
        val time = LocalDateTime.ofInstant(
            Instant.parse(date),
            OffsetDateTime.now().offset
        )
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

private fun getToolVersion(version: String, build: String? = null): String {
    return if (build == null) {
        version
    } else {
        StringBuilder().append(version).append(strings[28]).append(build).append(')').toString()
    }
}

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
