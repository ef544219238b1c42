/*
 * A callable that accepts a checked value, ignores it and does nothing.
 */
package compose.views

internal object KitchenSinkControls4Lambda : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {}
}
