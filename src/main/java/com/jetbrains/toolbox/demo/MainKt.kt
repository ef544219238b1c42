package com.jetbrains.toolbox.demo

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import com.jetbrains.toolbox.ApplicationDiskUsage
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.ExternalResourceLoader
import com.jetbrains.toolbox.FeedjetManager
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.ThemeManager
import com.jetbrains.toolbox.UpdateManager
import com.jetbrains.toolbox.accounts.AccountManager
import com.jetbrains.toolbox.manager.ProjectsManager
import com.jetbrains.toolbox.manager.SnackbarManager
import com.jetbrains.toolbox.manager.StatisticsManager
import com.jetbrains.toolbox.manager.StorageManager
import compose.ApplicationWindow
import org.xnap.commons.i18n.I18n

val LocalApplicationWindow: ProvidableCompositionLocal<ApplicationWindow> =
  compositionLocalOf { LocalApplicationWindowDefault() }

val LocalApplicationManager: ProvidableCompositionLocal<ApplicationManager> =
  compositionLocalOf { LocalApplicationManagerDefault() }

val LocalProjectsManager: ProvidableCompositionLocal<ProjectsManager> =
  compositionLocalOf { LocalProjectsManagerDefault() }

val LocalAccountManager: ProvidableCompositionLocal<AccountManager> =
  compositionLocalOf { LocalAccountManagerDefault() }

val LocalOsIntegration: ProvidableCompositionLocal<OSIntegrationManager> =
  compositionLocalOf { LocalOsIntegrationDefault() }

val LocalSettingsManager: ProvidableCompositionLocal<SettingsManager> =
  compositionLocalOf { LocalSettingsManagerDefault() }

val LocalStorageManager: ProvidableCompositionLocal<StorageManager> =
  compositionLocalOf { LocalStorageManagerDefault() }

val LocalUpdateManager: ProvidableCompositionLocal<UpdateManager> =
  compositionLocalOf { LocalUpdateManagerDefault() }

val LocalDiskUsage: ProvidableCompositionLocal<ApplicationDiskUsage> =
  compositionLocalOf { LocalDiskUsageDefault() }

val LocalFeedjetManager: ProvidableCompositionLocal<FeedjetManager> =
  compositionLocalOf { LocalFeedjetManagerDefault() }

val LocalThemeManager: ProvidableCompositionLocal<ThemeManager> =
  compositionLocalOf { LocalThemeManagerDefault() }

val LocalI18n: ProvidableCompositionLocal<I18n> =
  compositionLocalOf { LocalI18nDefault() }

val LocalSnackbarManager: ProvidableCompositionLocal<SnackbarManager> =
  compositionLocalOf { LocalSnackbarManagerDefault() }

val LocalExternalResourceLoader: ProvidableCompositionLocal<ExternalResourceLoader> =
  compositionLocalOf { LocalExternalResourceLoaderDefault() }

val LocalStatisticsManager: ProvidableCompositionLocal<StatisticsManager> =
  compositionLocalOf { LocalStatisticsManagerDefault() }

private var storedString: String? = null

fun storedString(value: String?) {
  storedString = value
}

fun storedString(): String? = storedString

// Consumes tap gestures so they are not handled further.
internal fun Modifier.interceptTapEvents(): Modifier = pointerInput(Unit) {
  detectTapGestures(
    onTap = {  },
  )
}
