package com.jetbrains.toolbox.demo

import androidx.compose.material.SnackbarData
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import compose.components.snackbars.DismissableSnackbar

/** Shows the given snackbar as a dismissable snackbar. */
internal val dismissableSnackbar: @Composable (SnackbarData) -> Unit = { data ->
    DismissableSnackbar(data)
}

/** Hosts the snackbars of the given state in a layer that intercepts tap events. */
internal val snackbarHost: @Composable (SnackbarHostState) -> Unit = { state ->
    SnackbarHost(state, Modifier.interceptTapEvents(), dismissableSnackbar)
}
