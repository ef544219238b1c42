package com.jetbrains.toolbox.manager

import com.jetbrains.toolbox.SnackbarInfo

/** Shows in-app notifications. */
interface SnackbarManager {
    /** Shows [info] until it is dismissed; true if its action was taken, null if the same message is already shown. */
    suspend fun showSnackbar(info: SnackbarInfo): Boolean?
}
