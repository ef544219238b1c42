/*
 * Two hover modifiers driven by pointer enter and exit. hoverable flips a Boolean state and paints
 * the hover background while that state is true and enabled is set. hoverIndication turns hovering
 * into a press on a MutableInteractionSource, so any indication listening to that source shows its
 * pressed look while the cursor is over the element. The open press is released on exit and
 * cancelled if the modifier leaves composition.
 */
package compose.components.decorations

import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerMoveFilter
import kotlinx.coroutines.launch
import unnamed.HOVER_BACKGROUND

/** Модификатор, меняющий цвет на [HOVER_BACKGROUND] при наведении */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun Modifier.hoverable(
    hoveredState: MutableState<Boolean> = remember { mutableStateOf(false) },
    color: Color = Color.Transparent,
    enabled: Boolean = true
): Modifier {
    // Both callbacks return false, so move events are not consumed and other pointer handlers
    // still receive them.
    return this.pointerMoveFilter(
        onExit = {
            hoveredState.value = false
            false
        },
        onEnter = {
            hoveredState.value = true
            false
        }
    ).background(if (hoveredState.value && enabled) HOVER_BACKGROUND.current() else color)
}

/** Модификатор, отправляющий нажатие в [interactionSource] при наведении и отпускающий его при уходе курсора */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun Modifier.hoverIndication(interactionSource: MutableInteractionSource, enabled: Boolean): Modifier {
    // composed gives each element its own remembered state and coroutine scope; when disabled, the
    // chain is returned unchanged.
    return composed {
        if (enabled) {
            val scope = rememberCoroutineScope()
            val hoverInteraction = remember { mutableStateOf<PressInteraction.Press?>(null) }
            // Keyed on interactionSource, so a press still open when the source changes or the
            // element leaves is cancelled instead of staying pressed.
            DisposableEffect(interactionSource) {
                onDispose {
                    hoverInteraction.value?.let {
                        // tryEmit is used because onDispose cannot suspend.
                        interactionSource.tryEmit(PressInteraction.Cancel(it))
                    }
                }
            }
            Modifier.pointerMoveFilter(
                onExit = {
                    hoverInteraction.value?.let {
                        // Cleared before emitting, so a later exit or dispose never releases or
                        // cancels the same press twice.
                        hoverInteraction.value = null
                        // emit suspends, so it runs in the remembered scope rather than inside the
                        // synchronous callback.
                        scope.launch {
                            interactionSource.emit(PressInteraction.Release(it))
                        }
                    }
                    false
                },
                onEnter = {
                    val interaction = PressInteraction.Press(Offset.Unspecified)
                    hoverInteraction.value = interaction
                    scope.launch {
                        // The press is stored before its emit is launched, so an exit that arrives
                        // before the emit runs still finds the press and releases it.
                        interactionSource.emit(interaction)
                    }
                    false
                }
            )
        } else this
    }
}
