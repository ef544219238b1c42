package com.jetbrains.toolbox.demo

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.saveable.SaveableStateHolder
import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.UpdateInfo
import compose.jewel.TooltipHost
import navigation.NavigatorImpl

/**
 * Wraps the window content in a [TooltipHost].
 *
 * @property stateHolder - [SaveableStateHolder]
 * @param navigator - [NavigatorImpl]
 * @param window - [ToolboxWindow]
 * @param stateDelegate - Delegate for the model
 * @param updatesDelegate - Delegate for the update info
 */
class ToolboxWindowTooltipContent(
    private val stateHolder: SaveableStateHolder,
    private val navigator: NavigatorImpl,
    private val window: ToolboxWindow,
    private val stateDelegate: State<ModelJson>,
    private val updatesDelegate: State<UpdateInfo>,
) : @Composable (PaddingValues) -> Unit {
    @Composable
    override fun invoke(values: PaddingValues) {
        TooltipHost {
            ToolboxWindowSaveableContent(stateHolder, navigator, window, stateDelegate, updatesDelegate)()
        }
    }
}
