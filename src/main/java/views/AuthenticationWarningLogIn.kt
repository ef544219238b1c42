/*
 * Invoking this suspends while the account provider runs its login.
 */
package views

import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider

class AuthenticationWarningLogIn(
    private val jba: JetBrainsAccountProvider
) {
    suspend operator fun invoke() {
        jba.login()
    }
}
