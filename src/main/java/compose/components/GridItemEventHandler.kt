package compose.components

import com.jetbrains.toolbox.analytics.EventGenerator

private object GridItemEventHandler : (EventGenerator) -> Unit {
    // Intentionally a no-op.
    override fun invoke(createEvent: EventGenerator) {
    }
}
