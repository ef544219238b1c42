/*
 * Shows a card for the jba account provider. The card's title is the collected account, or a
 * translated placeholder when there is none. Its one button's label and action switch between
 * logging in and logging out depending on whether the account is null.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.demo.LocalAccountManager
import com.jetbrains.toolbox.demo.LocalI18n

import compose.components.layout.Card

import jewel.Button
import jewel.icons.Icon
import jewel.icons.icon.Account

import kotlinx.coroutines.launch

import unnamed.APP_HORIZONTAL_PADDING
import unnamed.jba

/** The account the tools are licensed to, with log in / log out. */
@Composable
fun AccountCard() {
    val i18n = LocalI18n.current
    val provider = LocalAccountManager.current.jba
    val account by provider.account.collectAsState()
    // This scope belongs to the composable, so a login or logout still running is cancelled when
    // the card leaves the composition.
    val scope = rememberCoroutineScope()
    Card(
        account ?: i18n.tr("Not logged in"),
        "",
        Modifier.padding(horizontal = APP_HORIZONTAL_PADDING),
        icon = { androidx.compose.material.Icon(Icon.Account, null) },
        action = {
            Button(i18n.tr(if (account == null) "Log in" else "Log out"), {
                // The lambda sees the account from the composition that created it, the same value
                // that chose the label, so the action matches the text on the button.
                scope.launch { if (account == null) provider.login() else provider.logout() }
            })
        },
    )
}
