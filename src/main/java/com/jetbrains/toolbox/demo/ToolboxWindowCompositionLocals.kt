/*
 * Supplies every window service to the Compose tree and then renders the window's scaffold content
 * inside it. The class is itself a composable function object. invoke binds each composition local
 * from Main.kt to the matching ToolboxWindow member, and also provides the navigator, the window,
 * the settings and the translator.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.datamodel.SelfSettings
import compose.AppSettings
import navigation.NavigatorImpl
import navigation.LocalNavigator
import org.xnap.commons.i18n.I18n

internal class ToolboxWindowCompositionLocals(
    private val composeApplicationWindow: ToolboxWindow.ComposeApplicationWindow,
    private val navigator: NavigatorImpl,
    private val toolboxWindow: ToolboxWindow,
    private val settingsDelegate: MutableState<SelfSettings>,
    private val uiTranslatorDelegate: MutableState<I18n>,
    private val scaffoldState: ScaffoldState,
    private val stateDelegate: State<ModelJson>,
    private val updatesDelegate: State<UpdateInfo>
) : @Composable () -> Unit {
    @Composable
    override operator fun invoke() {
        // settingsDelegate.value and uiTranslatorDelegate.value are read here during composition,
        // so assigning either state recomposes this provider and passes the new settings or
        // translator to every reader.
        CompositionLocalProvider(
            LocalApplicationWindow provides composeApplicationWindow,
            LocalNavigator provides navigator,
            AppSettings provides settingsDelegate.value,
            LocalApplicationManager provides toolboxWindow.applicationManager,
            LocalProjectsManager provides toolboxWindow.projectsManager,
            LocalAccountManager provides toolboxWindow.accountManager,
            LocalOsIntegration provides toolboxWindow.osIntegrationManager,
            LocalSettingsManager provides toolboxWindow.settingsManager,
            LocalStorageManager provides toolboxWindow.storageManager,
            LocalUpdateManager provides toolboxWindow.updateManager,
            LocalDiskUsage provides toolboxWindow.diskUsage,
            LocalFeedjetManager provides toolboxWindow.feedjetManager,
            LocalThemeManager provides toolboxWindow.themeManager,
            LocalI18n provides uiTranslatorDelegate.value,
            LocalSnackbarManager provides toolboxWindow.snackbarManager,
            LocalExternalResourceLoader provides toolboxWindow.resourceLoader,
            LocalStatisticsManager provides toolboxWindow.statisticsManager,
        ) {
            // A new ToolboxWindowScaffoldContent is built and invoked on each recomposition, so
            // any state kept in its fields is lost each time.
            ToolboxWindowScaffoldContent(
                scaffoldState,
                navigator,
                toolboxWindow,
                stateDelegate,
                updatesDelegate
            ).invoke()
        }
    }
}
