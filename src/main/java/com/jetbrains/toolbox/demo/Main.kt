/*
 * Starts the desktop app and wires its services together. createToolboxWindow builds the settings
 * manager first, applies its graphics-API choice, then builds the managers that depend on it and
 * hands them all to a ToolboxWindow. main adds an optional tray icon, shows the main screen and
 * refreshes the tool list in the background; once the end-user agreement is accepted, it asks the
 * feed for install proposals. ToolboxWindowCompositionLocals fills the composition locals declared
 * here from that window, and storedString keeps one process-wide string.
 */
@file:JvmName("MainKt")

package com.jetbrains.toolbox.demo

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import com.jetbrains.toolbox.AppHttpClient
import com.jetbrains.toolbox.ApplicationDiskUsage
import com.jetbrains.toolbox.ApplicationDiskUsageImpl
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.ApplicationManagerImpl
import com.jetbrains.toolbox.ExternalResourceLoader
import com.jetbrains.toolbox.ExternalResourceLoaderImpl
import com.jetbrains.toolbox.FeedjetManager
import com.jetbrains.toolbox.FeedjetManagerImpl
import com.jetbrains.toolbox.JBPrivacyPolicyImpl
import com.jetbrains.toolbox.ModelUpdateReason
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.OSIntegrationManagerImpl
import com.jetbrains.toolbox.Point
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.SettingsManagerImpl
import com.jetbrains.toolbox.StandardPaths
import com.jetbrains.toolbox.ThemeManager
import com.jetbrains.toolbox.ThemeManagerImpl
import com.jetbrains.toolbox.UpdateManager
import com.jetbrains.toolbox.UpdateManagerImpl
import com.jetbrains.toolbox.accounts.AccountManager
import com.jetbrains.toolbox.accounts.AccountManagerImpl
import com.jetbrains.toolbox.datamodel.GraphicsApi
import com.jetbrains.toolbox.manager.ProjectsManager
import com.jetbrains.toolbox.manager.ProjectsManagerImpl
import com.jetbrains.toolbox.manager.SnackbarManager
import com.jetbrains.toolbox.manager.StatisticsManager
import com.jetbrains.toolbox.manager.StatisticsManagerImpl
import com.jetbrains.toolbox.manager.StorageManager
import com.jetbrains.toolbox.manager.StorageManagerImpl
import compose.ApplicationWindow
import compose.SnackbarManagerImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import navigation.Screen
import org.xnap.commons.i18n.I18n
import java.awt.Color
import java.awt.SystemTray
import java.awt.TrayIcon
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.awt.image.BufferedImage
import java.io.File
import javax.swing.SwingUtilities
import java.util.concurrent.CountDownLatch

/**
 * compositionLocalOf makes readers recompose when the provided value changes. The default lambda
 * runs only where no provider sets a value, and every local below follows this pattern.
 */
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

/**
 * Holds one value for the whole process and is null until set; the two functions below write and
 * read it directly.
 */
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

/** Creates the managers in the order their constructors need, then the window; [scope] runs their background work. */
internal fun createToolboxWindow(dataDir: File, scope: CoroutineScope): ToolboxWindow {
  // Built first because every other manager takes it and its settings choose the renderer. For
  // example, OpenGL is passed on as OPENGL.
  val settingsManager = SettingsManagerImpl(dataDir)
  // The graphics API the settings choose renders the window from this start on; Default leaves the choice to Skia.
  settingsManager.settings.internal.graphicsApi.takeIf { it != GraphicsApi.Default }?.let { System.setProperty("skiko.renderApi", it.name.uppercase()) }
  val osIntegrationManager = OSIntegrationManagerImpl(settingsManager, dataDir)
  val statisticsManager = StatisticsManagerImpl(settingsManager, osIntegrationManager, dataDir)
  val httpClient = AppHttpClient(settingsManager)
  // One HTTP client, built from the settings, is shared by the application, update and feed
  // managers and by the resource loader.
  val applicationManager = ApplicationManagerImpl(settingsManager, osIntegrationManager, httpClient, dataDir)
  // The projects manager and disk usage are built on the same ApplicationManager, so both see the
  // tool list it loads.
  return ToolboxWindow(
    {}, {},
    ThemeManagerImpl(settingsManager),
    applicationManager,
    ProjectsManagerImpl(settingsManager, applicationManager),
    AccountManagerImpl(),
    UpdateManagerImpl(settingsManager, httpClient, dataDir, scope),
    ApplicationDiskUsageImpl(applicationManager, scope),
    osIntegrationManager,
    SnackbarManagerImpl(statisticsManager),
    settingsManager,
    StorageManagerImpl(dataDir),
    FeedjetManagerImpl(settingsManager, httpClient),
    JBPrivacyPolicyImpl(dataDir),
    ExternalResourceLoaderImpl(httpClient),
    statisticsManager,
  )
}

/** The feed's install proposals of tools not installed yet, only past the end-user agreement: once it is accepted. */
internal suspend fun ToolboxWindow.proposeInstalls() {
  // Polls every 500 ms. If the agreement is never accepted, this suspends forever and no proposals
  // are requested.
  while (!jbPrivacyPolicy.isAccepted()) delay(500)
  // Reads the three lists once, at this moment, and a type found in several lists appears several
  // times. The cast below needs the FeedjetManagerImpl built in createToolboxWindow, and any other
  // implementation throws ClassCastException.
  val installed = with(applicationManager.state.value) { (local + manual + online).map { it.feedItem.applicationType } }
  (feedjetManager as FeedjetManagerImpl).refresh(installed)
}

/**
 * GlobalScope needs this opt-in; it runs the managers' background work and the start-up job.
 */
@OptIn(DelicateCoroutinesApi::class)
fun main() {
  val toolboxWindow = createToolboxWindow(File(StandardPaths.getAppLocalDataLocation()), GlobalScope)
  // A tray icon brings the hidden window back, placed near it.
  if (SystemTray.isSupported()) {
    // A 16×16 transparent image with a gray circle inset by one pixel; isImageAutoSize scales it
    // to the tray's icon size.
    val image = BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB)
    image.createGraphics().apply { color = Color.GRAY; fillOval(1, 1, 14, 14); dispose() }
    SystemTray.getSystemTray().add(TrayIcon(image).apply {
      isImageAutoSize = true
      addMouseListener(object : MouseAdapter() {
        // A click with any mouse button shows the window at the click's screen coordinates.
        override fun mouseClicked(e: MouseEvent) = toolboxWindow.show(Point(e.xOnScreen, e.yOnScreen))
      })
    })
  }
  toolboxWindow.show(Screen.Main)
  // Runs off the event thread in this order: refresh the tool list, drain the event queue, then
  // wait for the agreement.
  GlobalScope.launch {
    toolboxWindow.applicationManager.scheduleApplicationsListRefresh(ModelUpdateReason.STARTUP)
    SwingUtilities.invokeAndWait {} // the window shown above has composed its content, which listens for proposals
    toolboxWindow.proposeInstalls()
  }
  // The process lives on while the window is hidden or closed; quitting exits it.
  CountDownLatch(1).await()
}
