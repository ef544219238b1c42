package com.jetbrains.toolbox.demo

import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.UpdateInfo
import navigation.NavigatorImpl

/**
 * Scaffold content for our Material main view in which we view the content of the window. The Scaffold also
 * hosts the snackbar.
 *
 * @property scaffoldState - [ScaffoldState]
 * @param navigator - [NavigatorImpl]
 * @param window - [ToolboxWindow]
 * @param stateDelegate - Delegate for the model
 * @param updatesDelegate - Delegate for the update info
 */
class ToolboxWindowScaffoldContent(
    private val scaffoldState: ScaffoldState,
    private val navigator: NavigatorImpl,
    private val window: ToolboxWindow,
    private val stateDelegate: State<ModelJson>,
    private val updatesDelegate: State<UpdateInfo>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val stateHolder = rememberSaveableStateHolder()

        Scaffold(
            scaffoldState = scaffoldState,
            snackbarHost = snackbarHost,
            content = { ToolboxWindowTooltipContent(stateHolder, navigator, window, stateDelegate, updatesDelegate)(it) }
        )
    }
}
