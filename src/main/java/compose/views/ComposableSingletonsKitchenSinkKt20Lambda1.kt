/*
 * Supplies one shared zero-argument callback whose invocation does nothing.
 */
package compose.views

object ComposableSingletonsKitchenSinkKt20Lambda1 : Function0<Unit> {
    override fun invoke() {}
}
