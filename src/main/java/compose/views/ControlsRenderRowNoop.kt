/*
 * A function object whose call does nothing, usable wherever a no-argument callback is needed.
 */
package compose.views

internal object ControlsRenderRowNoop : () -> Unit {
  override fun invoke() {
  }
}
