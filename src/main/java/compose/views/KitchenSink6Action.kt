/*
 * Singleton no-argument callback whose invoke forwards each call to the private click16 handler.
 */
package compose.views

import kotlin.jvm.functions.Function0

object KitchenSink6Action : Function0<Unit> {
    private fun click16() {
    }

    override fun invoke() {
        click16()
    }
}
