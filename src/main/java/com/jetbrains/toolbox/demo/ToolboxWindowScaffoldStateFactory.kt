package com.jetbrains.toolbox.demo

import androidx.compose.material.SnackbarHostState

internal object ToolboxWindowScaffoldStateFactory : Function0<SnackbarHostState> {
    override operator fun invoke(): SnackbarHostState = SnackbarHostState()
}
