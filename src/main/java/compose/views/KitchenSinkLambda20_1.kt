/*
 * A singleton no-argument function whose invocation does nothing and returns Unit.
 */
package compose.views

object KitchenSinkLambda20_1 : () -> Unit {
    override fun invoke() {
    }

}
