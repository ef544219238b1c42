package com.jetbrains.toolbox.demo

import androidx.compose.material.rememberScaffoldState
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.LocalSaveableStateRegistry
import androidx.compose.runtime.saveable.SaveableStateRegistry
import androidx.compose.runtime.saveable.rememberSaveable

import com.jetbrains.toolbox.i18n.getI18n

import jewel.JewelTheme

import navigation.NavigatorImpl
import navigation.Screen

import org.xnap.commons.i18n.I18n

import unnamed.DisposableSignalSubscription

/**
 * An object that will create and own the composable state for the UI Toolbox needs to display.
 */
class ToolboxWindowCreateProvider(
    private val saveableStateRegistry: SaveableStateRegistry,
    private val window: ToolboxWindow,
    private val initialScreen: Screen,
    private val composeApplicationWindow: ToolboxWindow.ComposeApplicationWindow
) {

    /**
     * Build the composable UI, inside a composition local so the state that is save ready can use the saveable state registry.
     */
    @Composable
    fun Content() {
        CompositionLocalProvider(LocalSaveableStateRegistry provides saveableStateRegistry) {
            Body()
        }
    }

    @Composable
    private fun Body() {
        val initialPrivacyGrant = window.jbPrivacyPolicy.isAccepted()
        val initialScreen = if (initialPrivacyGrant) initialScreen else Screen.EndUserAgreement
        val navigator = rememberSaveable(
            inputs = arrayOf(),
            init = {
                NavigatorImpl(
                    composeWindow = window,
                    startScreen = initialScreen,
                    saveableStateRegistry = saveableStateRegistry
                )
            },
        )

        LaunchedEffect(
            key1 = initialScreen,
            block = {
                if (initialScreen !is Screen.EndUserAgreement) {
                    when {
                        initialScreen is Screen.Toast -> {
                            navigator.navigateToToast(
                                previousScreen = Screen.ProductsOverview, settingsPath = initialScreen.settingsPath
                            )
                        }

                        initialScreen is Screen.ProductsOverview -> {
                            navigator.navigateToProductsOverview()
                        }

                        initialScreen is Screen.ProductSettings && initialScreen.fromWelcome -> {
                            navigator.navigateToProductSettings(productId = initialScreen.productId, fromWelcome = true)
                        }
                    }
                }
            },
        )

        val modelJson by window.applicationManager.state.collectAsState()
        var settings by remember { mutableStateOf(window.settingsManager.getSettingsCopy(forceLoad = true)) }
        var i18n by remember { mutableStateOf(getI18n()) }
        DisposableSignalSubscription(
            connect = {
                val callback = {
                    with(receiver = navigator) {
                        onModelChanged()
                    }
                }
                window.onModelChanged.add(callback = callback)
                onDispose { window.onModelChanged.remove(callback = callback) }
            },
        )

        DisposableSignalSubscription(
            connect = {
                val callback = {
                    with(receiver = navigator) {
                        onSettingsUpdate()
                    }
                }
                window.onSettingsUpdate.add(callback = callback)
                onDispose { window.onSettingsUpdate.remove(callback = callback) }
            },
        )

        DisposableSignalSubscription(
            connect = {
                val callback = {
                    with(receiver = navigator) {
                        closeToolbox()
                    }
                }
                window.onToolboxClosing.add(callback = callback)
                onDispose { window.onToolboxClosing.remove(callback = callback) }
            },
        )

        DisposableSignalSubscription(
            connect = {
                val callback = {
                    with(receiver = navigator) {
                        onWindowMoved()
                    }
                }
                window.onWindowMove.add(callback = callback)
                onDispose { window.onWindowMove.remove(callback = callback) }
            },
        )

        DisposableSignalSubscription(
            connect = {
                val callback = { updated: I18n ->
                    if (i18n != updated) {
                        i18n = updated
                        settings = window.settingsManager.getSettingsCopy(forceLoad = true)
                    }
                }
                window.onI18nUpdate.add(callback = callback)
                onDispose { window.onI18nUpdate.remove(callback = callback) }
            },
        )

        val updateInfo by window.updateManager.status.collectAsState()
        window.ApplicationShortcuts(
            composeApplicationWindow = composeApplicationWindow,
            navigator = navigator,
            applicationManager = window.applicationManager
        )
        val scaffoldState =
            rememberScaffoldState(
                snackbarHostState = rememberSaveable(
                    inputs = arrayOf<Any>(),
                    init = { SnackbarHostState() },
                )
            )

        window.snackbarManager.connect(snackbarHost = scaffoldState.snackbarHostState)

        DisposableSignalSubscription(
            connect = {
                val callback = {
                    with(receiver = navigator) {
                        onWindowHidden()
                    }
                }
                window.onWindowHide.add(callback = callback)
                onDispose { window.onWindowHide.remove(callback = callback) }
            },
        )

        JewelTheme(window.themeManager.isDarkTheme()) {
            ToolboxWindowContent(
                composeApplicationWindow = composeApplicationWindow,
                navigator = navigator,
                window = window,
                settings = settings,
                i18n = i18n,
                scaffoldState = scaffoldState,
                modelJson = modelJson,
                updateInfo = updateInfo
            )
        }
    }
}
