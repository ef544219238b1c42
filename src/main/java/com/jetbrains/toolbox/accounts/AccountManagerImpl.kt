/*
 * Offers a single fixed provider with a default sign-in service; the list never changes.
 */
package com.jetbrains.toolbox.accounts

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class AccountManagerImpl : AccountManager {
    override val providers: StateFlow<List<AccountProvider>> = MutableStateFlow(listOf(JetBrainsAccountProviderImpl()))
}
