package com.jetbrains.toolbox.demo

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.saveable.SaveableStateHolder
import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.UpdateInfo
import navigation.NavigatorImpl

/**
 * Saveable content which wraps the current screen in a [SaveableStateProvider] keyed by the screen id.
 *
 * @property stateHolder - [SaveableStateHolder]
 * @param navigator - [NavigatorImpl]
 * @param window - [ToolboxWindow]
 * @param stateDelegate - Delegate for the model
 * @param updatesDelegate - Delegate for the update info
 */
class ToolboxWindowSaveableContent(
    private val stateHolder: SaveableStateHolder,
    private val navigator: NavigatorImpl,
    private val window: ToolboxWindow,
    private val stateDelegate: State<ModelJson>,
    private val updatesDelegate: State<UpdateInfo>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val current by navigator.current

        stateHolder.SaveableStateProvider(current.id) {
            ToolboxWindowScreenContent(navigator, window, stateDelegate, updatesDelegate)()
        }
    }
}
