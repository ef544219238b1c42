/*
 * A shared singleton grid-item event callback that ignores any EventGenerator passed to it.
 */
package compose.components

import com.jetbrains.toolbox.analytics.EventGenerator

internal object GridItemEventHandler : (EventGenerator) -> Unit {
    // Intentionally a no-op.
    override fun invoke(generator: EventGenerator) {
    }
}
