/*
 * Shared visual helpers built around one 200 ms tween, which the fade transitions and other
 * animations reuse. Also provides a fade-in/out wrapper, a modifier that takes focus on tap, and
 * text in the secondary colour.
 */
package compose.components.decorations

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.TextStyle
import unnamed.SECONDARY_TEXT_COLOR

/** The one animation timing of the app. */
fun <T> defaultTween(): TweenSpec<T> = tween(200)

/**
 * Built once when the file class loads, so every FadeInOut shares the same enter timing.
 */
val defaultEnterTransition: EnterTransition = fadeIn(defaultTween())

val defaultExitTransition: ExitTransition = fadeOut(defaultTween())

/** Shows [content] while [visible], fading it in and out. */
@Composable
fun FadeInOut(visible: Boolean, modifier: Modifier = Modifier, content: @Composable AnimatedVisibilityScope.() -> Unit) {
    AnimatedVisibility(visible, modifier, defaultEnterTransition, defaultExitTransition, content = content)
}

/** A click on the element itself (not on a child that handles it) takes the focus, so a focused input lets it go. */
@Composable
fun Modifier.focusableOnClick(): Modifier {
    // Remembered so that the same requester stays attached across recompositions; a new one on
    // each pass would lose its link to the focus target.
    val focusRequester = remember { FocusRequester() }
    // The requester comes before focusable in the chain so that it targets this element's focus
    // node, and pointerInput keyed on Unit keeps one tap detector for the element's lifetime.
    return focusRequester(focusRequester).focusable().pointerInput(Unit) {
        detectTapGestures { focusRequester.requestFocus() }
    }
}

/** Text in the secondary colour. */
@Composable
fun SecondaryText(text: String, modifier: Modifier = Modifier, style: TextStyle = LocalTextStyle.current) {
    // Only the colour is overridden; the style still defaults to the surrounding LocalTextStyle.
    Text(text, modifier, color = SECONDARY_TEXT_COLOR.current(), style = style)
}
