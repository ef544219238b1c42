/*
 * Exposes the available account providers as an observable list.
 */
package com.jetbrains.toolbox.accounts

import kotlinx.coroutines.flow.StateFlow

/** The accounts the user can sign in to. */
interface AccountManager {
    val providers: StateFlow<List<AccountProvider>>
}
