/*
 * Builds and owns the Compose UI for a Toolbox window: Content exposes the given saveable state
 * registry, and Body picks the start screen, restores a navigator, subscribes to window signals,
 * collects application and update state, and renders everything inside the Jewel theme and window
 * composition locals.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.LocalSaveableStateRegistry
import androidx.compose.runtime.saveable.SaveableStateRegistry
import androidx.compose.runtime.saveable.rememberSaveable

import com.jetbrains.toolbox.i18n.getI18n

import jewel.JewelTheme

import navigation.Screen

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
        // Every rememberSaveable inside Body, including the navigator and snackbar host state,
        // saves into and restores from this registry.
        CompositionLocalProvider(LocalSaveableStateRegistry provides saveableStateRegistry) {
            Body()
        }
    }

    @Composable
    private fun Body() {
        val initialPrivacyGrant = window.jbPrivacyPolicy.isAccepted()
        // Until the privacy policy is accepted, the end user agreement replaces the requested
        // screen; this local shadows the constructor property.
        val initialScreen = if (initialPrivacyGrant) initialScreen else Screen.EndUserAgreement
        // Empty inputs keep one navigator across recompositions, restored from the registry
        // instead of rebuilt.
        val navigator = rememberSaveable(
            inputs = arrayOf(),
            init = ToolboxWindowNavigatorFactory(window, initialScreen, saveableStateRegistry),
        )

        // Keyed on the chosen screen, so start navigation runs again only if it changes; the
        // agreement screen gets none.
        LaunchedEffect(
            key1 = initialScreen,
            block = {
                if (initialScreen !is Screen.EndUserAgreement) {
                    StartScreenNavigation(initialScreen, navigator).start()
                }
            },
        )

        val modelJson = window.applicationManager.state.collectAsState()
        val settings = remember { mutableStateOf(window.settingsManager.settings) }
        val i18n = remember { mutableStateOf(getI18n()) }
        // Each subscription is tied to this composition; settings and i18n are handed over as
        // mutable state holders.
        DisposableSignalSubscription(SettingsChangedSubscription(window, i18n, settings))
        DisposableSignalSubscription(LicenseAgreementSubscription(window, navigator))
        DisposableSignalSubscription(ModalProgressSubscription(window, navigator))
        DisposableSignalSubscription(ModalFinishedSubscription(window, navigator))
        DisposableSignalSubscription(ProposeInstallSubscription(window, navigator))
        DisposableSignalSubscription(ProxyCredentialsEffect(window, navigator))

        val updateInfo = window.updateManager.status.collectAsState()
        // The Unit key runs this once per entry into the composition; the empty dispose block
        // leaves the shortcuts in place.
        DisposableEffect(Unit) {
            window.addApplicationShortcuts(composeApplicationWindow, navigator, window.applicationManager)
            onDispose { }
        }
        val scaffoldState =
            rememberScaffoldState(
                snackbarHostState = rememberSaveable(
                    inputs = arrayOf<Any>(),
                    init = ToolboxWindowSnackbarHostStateFactory,
                )
            )

        // Runs on every recomposition of Body, handing the current snackbar host state to the
        // manager.
        window.snackbarManager.connect(scaffoldState.snackbarHostState)

        JewelTheme(window.themeManager.isDarkTheme) {
            // The factory returns a composable that the trailing parentheses invoke at once.
            ToolboxWindowCompositionLocals(
                composeApplicationWindow = composeApplicationWindow,
                navigator = navigator,
                toolboxWindow = window,
                settingsDelegate = settings,
                uiTranslatorDelegate = i18n,
                scaffoldState = scaffoldState,
                stateDelegate = modelJson,
                updatesDelegate = updateInfo
            )()
        }
    }
}
