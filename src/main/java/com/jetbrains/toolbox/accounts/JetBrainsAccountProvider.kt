package com.jetbrains.toolbox.accounts

/** The account the tool licences belong to. */
interface JetBrainsAccountProvider : AccountProvider {
    suspend fun login()
}
