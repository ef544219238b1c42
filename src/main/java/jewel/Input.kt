/*
 * Renders a single text input with an optional floating label, placeholder, and a bottom indicator
 * line whose width and color track focus and error state. The typed text lives in local state that
 * is reset whenever the caller supplies a new value. onInput fires on every edit, while onChange
 * fires only once focus is lost and the text differs from that value. A single interaction source
 * drives the focus flag, the Material colors and the text field itself.
 */
package jewel

import androidx.compose.animation.core.animateIntOffsetAsState
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import compose.components.decorations.FadeInOut
import compose.components.decorations.defaultTween
import compose.jewel.Cursor
import compose.jewel.cursor

/**
 * Stroke width of the indicator line while unfocused.
 */
private val MIN_INDICATOR_WIDTH = 1.dp

/**
 * Stroke width while focused, and also the vertical padding, so the thicker line still fits below
 * the content.
 */
private val MAX_INDICATOR_WIDTH = 2.dp

@Composable
fun Input(
    value: String,
    modifier: Modifier = Modifier,
    onInput: ((String) -> Unit)? = null,
    onChange: ((String) -> Unit)? = null,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    label: String? = null,
    placeholder: String? = null,
    isError: Boolean = false,
    textStyle: TextStyle = MaterialTheme.typography.body1,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    singleLine: Boolean = true,
) {
    // Spacing scaled from the font size value and later used as dp; a 12 size gives 5.
    val spacer = textStyle.fontSize.value / 2.4f
    // Keyed on value, so a new value from the caller discards local edits.
    var inputText by remember(value) { mutableStateOf(value) }
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused = interactionSource.collectIsFocusedAsState().value
    // The label moves above the text once there is input or focus
    val labelOffset = animateIntOffsetAsState(
        targetValue = if (label != null && (inputText.isNotEmpty() || isFocused)) {
            // With a 12 size and spacer 5, the label rises to y = -17, applied as dp at its
            // offset.
            IntOffset(x = 0, y = -(textStyle.fontSize.value + spacer).toInt())
        } else {
            IntOffset.Zero
        },
        defaultTween()
    )
    // Label and indicator colors follow focus through the interaction source, and error through
    // isError.
    val colors = TextFieldDefaults.textFieldColors()
    val textColor = colors.textColor(enabled)
    val labelColor = colors.labelColor(enabled, isError, interactionSource)
    val placeholderColor = colors.placeholderColor(enabled)
    val indicatorColor = colors.indicatorColor(enabled, isError, interactionSource)

    BasicTextField(
        value = inputText,
        onValueChange = {
            inputText = it
            onInput?.invoke(inputText)
        },
        modifier = modifier
            .cursor(Cursor.Text)
            .padding(vertical = MAX_INDICATOR_WIDTH)
            .drawBehind {
                // The stroke is centered at height + width / 2, so it spans from height to height
                // + width, inside the bottom padding.
                val width = (if (isFocused) MAX_INDICATOR_WIDTH else MIN_INDICATOR_WIDTH).toPx()
                val actualY = size.height + width / 2
                drawLine(
                    color = indicatorColor.value,
                    start = Offset(0f, actualY),
                    end = Offset(x = size.width, y = actualY),
                    strokeWidth = width
                )
            }
            .sizeIn(
                minWidth = TextFieldDefaults.MinWidth,
                minHeight = (textStyle.fontSize.value.run { if (label == null) 0f else spacer + this } + spacer + textStyle.fontSize.value + spacer).dp
            )
            .onFocusChanged {
                // Runs on every focus change; it reports only when focus is gone and the text no
                // longer matches value.
                if (!it.hasFocus && value != inputText) {
                    onChange?.invoke(inputText)
                }
            },
        enabled = enabled,
        readOnly = readOnly,
        textStyle = textStyle.copy(color = textColor.value),
        singleLine = singleLine,
        visualTransformation = visualTransformation,
        interactionSource = interactionSource,
        cursorBrush = SolidColor(indicatorColor.value)
    ) {
        // Bottom alignment with spacer padding leaves room above for the raised label.
        Box(
            modifier = Modifier.padding(bottom = spacer.dp),
            contentAlignment = Alignment.BottomStart
        ) {
            if (label != null) {
                Text(
                    text = label,
                    modifier = Modifier.offset(x = labelOffset.value.x.dp, y = labelOffset.value.y.dp),
                    color = labelColor.value,
                    softWrap = false,
                    style = textStyle
                )
            }
            if (inputText.isEmpty() && !placeholder.isNullOrEmpty()) {
                // With a label, the placeholder shows only while focused, since the unfocused
                // empty state shows the label in place.
                FadeInOut(visible = label == null || isFocused) {
                    Text(
                        text = placeholder,
                        color = placeholderColor.value,
                        softWrap = false,
                        style = textStyle
                    )
                }
            }
            // Zero-width text keeps the box one line high
            Text(" ", modifier = Modifier.width(0.unit), style = textStyle)
            // The editable text is drawn last, over the label and placeholder.
            it()
        }
    }
}
