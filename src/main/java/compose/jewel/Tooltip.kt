/*
 * Hover tooltips. TooltipHost creates one shared TooltipState, provides it to its content and
 * draws whatever tooltip the state holds in a Popup. Modifier.tooltip records its element's bounds
 * in root coordinates. On pointer enter it starts a delayed job that stores its content and the
 * bottom-left corner in the state. On exit or disposal it cancels the job and clears the state
 * only if the state still holds its own content. Only one tooltip shows at a time, because a later
 * one replaces the stored content.
 */
package compose.jewel

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.round
import androidx.compose.ui.window.Popup
import jewel.unit
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** The tooltip shown by a [TooltipHost] and where, in root coordinates. */
private class TooltipState {
    /**
     * Null means no tooltip is shown; setting it recomposes the host.
     */
    var content: (@Composable () -> Unit)? by mutableStateOf(null)
    var position by mutableStateOf(Offset.Zero)
}

/**
 * The null default turns Modifier.tooltip into a no-op outside a TooltipHost.
 */
private val LocalTooltipState = staticCompositionLocalOf<TooltipState?> { null }

/** Hosts the tooltips that [Modifier.tooltip] asks for inside [content]. */
@Composable
fun TooltipHost(content: @Composable () -> Unit) {
    val state = remember { TooltipState() }
    // The host's own position in the root; stored tooltip positions are made relative to it.
    var origin by remember { mutableStateOf(Offset.Zero) }
    Box(Modifier.onGloballyPositioned { origin = it.positionInRoot() }) {
        CompositionLocalProvider(LocalTooltipState provides state, content = content)
        // The popup offset is relative to this Box, so the root position is shifted by origin. For
        // example, position (120, 80) with origin (20, 30) places the popup at (100, 50).
        state.content?.let { tooltip ->
            Popup(offset = (state.position - origin).round()) { tooltip() }
        }
    }
}

/** Shows [text] in a tooltip while the pointer rests on the element. */
@Composable
fun Modifier.tooltip(text: String): Modifier = tooltip { RichTooltip { Text(text) } }

/** Shows [tooltip] below the element while the pointer rests on it. */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun Modifier.tooltip(tooltip: @Composable () -> Unit): Modifier {
    // Without a host, the modifier is returned unchanged.
    val state = LocalTooltipState.current ?: return this
    val currentTooltip by rememberUpdatedState(tooltip)
    // Remembered once so its identity stays stable for the identity check in hide, while
    // rememberUpdatedState makes it draw the latest tooltip.
    val content: @Composable () -> Unit = remember { { currentTooltip() } }
    val scope = rememberCoroutineScope()
    val bounds = remember { mutableStateOf(Rect.Zero) }
    val showing = remember { mutableStateOf<Job?>(null) }
    fun hide() {
        showing.value?.cancel()
        // Clears only if no other element has replaced the tooltip in the meantime.
        if (state.content === content) state.content = null
    }
    // Hides when the element leaves composition or the host's state changes.
    DisposableEffect(state) { onDispose { hide() } }
    return onGloballyPositioned { bounds.value = it.boundsInRoot() }
        .onPointerEvent(PointerEventType.Enter) {
            // Bounds are read after the delay, so the tooltip uses the element's latest position.
            showing.value = scope.launch {
                delay(TOOLTIP_DELAY_MILLIS)
                state.position = bounds.value.bottomLeft
                state.content = content
            }
        }
        .onPointerEvent(PointerEventType.Exit) { hide() }
}

/** The surface of a tooltip. */
@Composable
fun RichTooltip(content: @Composable BoxScope.() -> Unit) {
    Surface(shape = MaterialTheme.shapes.small, elevation = 4.dp, modifier = Modifier.padding(top = 0.5.unit)) {
        Box(Modifier.padding(horizontal = 1.unit, vertical = 0.5.unit), content = content)
    }
}

/**
 * The pointer must rest half a second before the tooltip appears.
 */
private const val TOOLTIP_DELAY_MILLIS = 500L
