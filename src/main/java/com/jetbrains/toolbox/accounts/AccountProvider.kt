/*
 * Declares the common identity that every account provider exposes: its id.
 */
package com.jetbrains.toolbox.accounts

/** One kind of account. */
interface AccountProvider {
    val id: String
}
