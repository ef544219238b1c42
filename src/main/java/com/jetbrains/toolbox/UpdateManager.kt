/*
 * Exposes the app's self-update status as a state flow, plus an update trigger.
 */
package com.jetbrains.toolbox

import kotlinx.coroutines.flow.StateFlow

/** Updates the app itself. */
interface UpdateManager {
    val status: StateFlow<UpdateInfo>

    suspend fun update(force: Boolean)
}
