package com.jetbrains.toolbox.demo

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.SwipeableState

/**
 * A filter object for deciding which state can be saved; swipeable state is excluded.
 */
@OptIn(ExperimentalMaterialApi::class)
object ToolboxWindowSaveableStateFilter : (Any) -> Boolean {
    override fun invoke(value: Any): Boolean {
        return value !is SwipeableState<*>
    }
}
