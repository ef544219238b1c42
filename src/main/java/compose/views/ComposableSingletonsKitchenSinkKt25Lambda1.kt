/*
 * Another shared zero-argument callback; calling it has no effect and returns Unit.
 */
package compose.views

object ComposableSingletonsKitchenSinkKt25Lambda1 : Function0<Unit> {
    override fun invoke() {}
}
