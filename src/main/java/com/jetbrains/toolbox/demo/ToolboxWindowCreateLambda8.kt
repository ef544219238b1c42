package com.jetbrains.toolbox.demo

import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.datamodel.SelfSettings
import compose.appSettings
import navigation.NavigatorImpl
import navigation.localNavigator
import org.xnap.commons.i18n.I18n

internal class ToolboxWindowCreateLambda8(
    private val composeApplicationWindow: ToolboxWindow.ComposeApplicationWindow,
    private val navigator: NavigatorImpl,
    private val toolboxWindow: ToolboxWindow,
    private val settingsDelegate: MutableState<SelfSettings>,
    private val uiTranslatorDelegate: MutableState<I18n>,
    private val scaffoldState: ScaffoldState,
    private val stateDelegate: State<ModelJson>,
    private val updatesDelegate: State<UpdateInfo?>
) : Function0<Unit> {
    @Composable
    override operator fun invoke() {
        CompositionLocalProvider(
            *arrayOf(
                localApplicationWindow provides composeApplicationWindow,
                localNavigator provides navigator,
                appSettings provides settingsDelegate.value,
                localApplicationManager provides toolboxWindow.applicationManager,
                localProjectsManager provides toolboxWindow.projectsManager,
                localAccountManager provides toolboxWindow.accountManager,
                localOsIntegration provides toolboxWindow.osIntegrationManager,
                localSettingsManager provides toolboxWindow.settingsManager,
                localStorageManager provides toolboxWindow.storageManager,
                localUpdateManager provides toolboxWindow.updateManager,
                localDiskUsage provides toolboxWindow.diskUsage,
                localFeedjetManager provides toolboxWindow.feedjetManager,
                localThemeManager provides toolboxWindow.themeManager,
                localI18n provides uiTranslatorDelegate.value,
                localSnackbarManager provides toolboxWindow.snackbarManager,
                localExternalResourceLoader provides toolboxWindow.resourceLoader,
                localStatisticsManager provides toolboxWindow.statisticsManager,
            )
        ) {
            ToolboxWindowCreateLambda8Content(
                scaffoldState,
                navigator,
                toolboxWindow,
                stateDelegate,
                updatesDelegate
            ).invoke()
        }
    }
}
