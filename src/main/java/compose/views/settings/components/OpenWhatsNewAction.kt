/*
 * Callable settings action that navigates to the TestWhatsNew screen when invoked.
 */
package compose.views.settings.components

import compose.navigation.Navigator
import navigation.Screen

class OpenWhatsNewAction(
    private val navigator: Navigator,
) : () -> Unit {

    override fun invoke() {
        navigator.navigate(Screen.TestWhatsNew())
    }
}
