/*
 * Mirrors the sign-in service in a state flow: it starts from the service's account, login stores
 * what signIn returns, and logout reads the account again afterwards.
 */
package com.jetbrains.toolbox.accounts

import kotlinx.coroutines.flow.MutableStateFlow

import stubs.signin.SignInService

/** Signs in and out through [signIn]. */
class JetBrainsAccountProviderImpl(private val signIn: SignInService = SignInService()) : JetBrainsAccountProvider {
    override val id: String = "account"

    override val account = MutableStateFlow(signIn.account)

    override suspend fun login() {
        account.value = signIn.signIn()
    }

    override suspend fun logout() {
        signIn.signOut()
        account.value = signIn.account
    }
}
