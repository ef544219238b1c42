/*
 * Invoking the action sends the navigator to the end-user agreement screen.
 */
package compose.views

import compose.navigation.Navigator
import navigation.Screen

internal class KitchenSinkControls9Action(val navigator: Navigator) : () -> Unit {
    override fun invoke() = navigator.navigate(Screen.EndUserAgreement)
}
