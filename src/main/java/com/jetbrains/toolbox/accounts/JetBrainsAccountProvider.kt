/*
 * Adds an observable signed-in account name, plus login and logout actions, to a provider.
 */
package com.jetbrains.toolbox.accounts

import kotlinx.coroutines.flow.StateFlow

/** The account the tool licences belong to. */
interface JetBrainsAccountProvider : AccountProvider {
    /** The signed-in account name, or null when signed out. */
    val account: StateFlow<String?>

    suspend fun login()

    suspend fun logout()
}
