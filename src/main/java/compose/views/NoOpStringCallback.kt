/*
 * Provides a String-to-Unit function object that ignores its argument.
 */
package compose.views

object NoOpStringCallback : Function1<String, Unit> {
    override fun invoke(s: String) {}
}
