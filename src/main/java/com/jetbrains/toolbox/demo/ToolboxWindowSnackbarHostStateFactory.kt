/*
 * Makes a new, empty SnackbarHostState each time it is invoked.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.material.SnackbarHostState

internal object ToolboxWindowSnackbarHostStateFactory : Function0<SnackbarHostState> {
    override operator fun invoke(): SnackbarHostState = SnackbarHostState()
}
