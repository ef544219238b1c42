/*
 * Exposes the recent-project list as an observable flow, with a call that rebuilds it.
 */
package com.jetbrains.toolbox.manager

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry

import kotlinx.coroutines.flow.StateFlow

/** The recent projects of the installed tools. */
interface ProjectsManager {
    val projects: StateFlow<List<ApplicationManagerModelProjectEntry>>

    suspend fun refresh()
}
