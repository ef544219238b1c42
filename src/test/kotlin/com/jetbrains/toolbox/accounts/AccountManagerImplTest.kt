package com.jetbrains.toolbox.accounts

import kotlinx.coroutines.runBlocking

import kotlin.test.Test
import kotlin.test.assertNotNull
import kotlin.test.assertNull

class AccountManagerImplTest {
    @Test
    fun logInAndOutChangeTheProviderState() = runBlocking<Unit> {
        val provider = AccountManagerImpl().providers.value.filterIsInstance<JetBrainsAccountProvider>().single()
        assertNull(provider.account.value)
        provider.login()
        assertNotNull(provider.account.value)
        provider.logout()
        assertNull(provider.account.value)
    }
}
