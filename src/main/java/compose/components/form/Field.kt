/*
 * Lays out a form field as a vertical stack: an optional label, a control row and an optional
 * description, all sharing the horizontal insets from one PaddingValues. The public Field
 * overloads resolve the start and end insets against the layout direction and hand them to the
 * private row and column helpers. The string overload only wraps its text in DescriptionEntry and
 * delegates. In the control row, a leading action sits inside the start inset and fades in only
 * while a hover flag is true; pointer enter and exit on the whole column set that flag.
 */
package compose.components.form

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerMoveFilter
import androidx.compose.ui.platform.LocalLayoutDirection

import compose.components.decorations.FadeInOut
import compose.components.decorations.SecondaryText

import jewel.Label
import jewel.unit

import unnamed.APP_HORIZONTAL_PADDING

/**
 * These are the default insets for both Field overloads; the horizontal value also becomes the
 * slot width for a leading action.
 */
val DefaultFieldPaddings = PaddingValues(
    horizontal = APP_HORIZONTAL_PADDING,
    vertical = 1.unit
)

/**
 * The gap placed below a label and above a description, so both sit that far from the control row.
 */
val ENTRY_VERTICAL_PADDING = 0.75.unit

@Composable
fun Field(
    description: String,
    modifier: Modifier = Modifier,
    paddings: PaddingValues = DefaultFieldPaddings,
    label: String? = null,
    leadingAction: @Composable (() -> Unit)? = null,
    trailingAction: @Composable (() -> Unit)? = null,
    input: @Composable RowScope.() -> Unit
) = Field(modifier, paddings, label, leadingAction,
    trailingAction, { DescriptionEntry(description) }, input)

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun Field(
    modifier: Modifier = Modifier,
    paddings: PaddingValues = DefaultFieldPaddings,
    label: String? = null,
    leadingAction: @Composable (() -> Unit)? = null,
    trailingAction: @Composable (() -> Unit)? = null,
    description: (@Composable ColumnScope.() -> Unit)? = null,
    input: @Composable RowScope.() -> Unit,
) {
    // The hover flag is remembered so it survives recomposition. Only the pointer filter below
    // changes it, so it stays false when there is no leading action.
    var controlHover by remember { mutableStateOf(false) }
    Column(
        modifier.padding(top = paddings.calculateTopPadding(), bottom = paddings.calculateBottomPadding())
            // The leading action is only shown while the pointer is over the field
            .run{ if(leadingAction == null)
            // Both handlers report the move event as consumed by returning true.
            this else pointerMoveFilter(onExit = { controlHover = false
                return@pointerMoveFilter true }, onEnter
            = { controlHover = true
                return@pointerMoveFilter true }) },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Horizontal insets are resolved here, so start and end swap sides in right-to-left
        // layouts; the outer column applied only the top and bottom values.
        val startPadding = paddings.calculateStartPadding(LocalLayoutDirection.current)
        val endPadding = paddings.calculateEndPadding(LocalLayoutDirection.current)

        label?.let{
            FieldLabel(
                it,
                paddings = PaddingValues(
                    start = startPadding,
                    end = endPadding
                )
            )
        }

        FieldControl(
            paddings = PaddingValues(
                start = startPadding,
                end = endPadding
            ),
            controlHover,
            leadingAction, trailingAction,
            input
        )

        // The description keeps the field's start inset but uses a fixed end inset of 8 units in
        // place of the field's end padding.
        description?.let{
            FieldDescription(
                paddings = PaddingValues(
                    start = startPadding,
                    end = 8.unit
                ),
                description
            )
        }
    }
}

@Composable
private fun FieldLabel(label: String, paddings: PaddingValues) {
    Column(
        modifier = Modifier.padding(paddings),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        LabelEntry {
            Label(label)
        }
    }
}

@Composable
private fun FieldControl(
    paddings: PaddingValues,
    leadingActionVisible: Boolean,
    leadingAction: @Composable (() -> Unit)? = null,
    trailingAction: @Composable (() -> Unit)? = null,
    input: @Composable RowScope.() -> Unit
) {
    Row(
        modifier = Modifier,
        verticalAlignment = Alignment.CenterVertically
    ) {
        val startPadding = paddings.calculateStartPadding(LocalLayoutDirection.current)
        val endPadding = paddings.calculateEndPadding(LocalLayoutDirection.current)

        // The leading action gets a row exactly as wide as the start inset, centred in it, and the
        // input then drops its own start padding. The action therefore takes the place of the
        // inset instead of adding to it; with the defaults its slot is APP_HORIZONTAL_PADDING
        // wide.
        leadingAction?.let{
            Row(
                Modifier.width(startPadding),
                horizontalArrangement = Arrangement.Center
            ){
                // The enclosing row's fixed width stays the same whether or not the action is
                // shown, so the input does not shift as the action fades.
                FadeInOut(leadingActionVisible) {
                    it.invoke()
                }
            }
        }

        // A weight with fill = false lets the input shrink to leave room for a trailing action
        // without stretching to fill the row. With a trailing action, the input ends 3 units
        // before it and the end inset moves onto the trailing action's row.
        Row(
            modifier = Modifier.weight(1f, fill = false).padding(
                start = if (leadingAction == null) startPadding else 0.unit,
                end = if (trailingAction == null) endPadding else 3.unit
            ),
            verticalAlignment = Alignment.Top,
        ) {
            input()
        }

        trailingAction?.let{
            Row(
                Modifier.padding(end = endPadding),
                verticalAlignment = Alignment.Top
            ){
                it.invoke()
            }
        }
    }
}

@Composable
private fun FieldDescription(paddings: PaddingValues, description: @Composable ColumnScope.() -> Unit) {
    Column(
        modifier = Modifier.padding(paddings),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        description()
    }
}

/**
 * This is the shared wrapper behind LabelEntry and DescriptionEntry; each passes only a one-sided
 * vertical padding.
 */
@Composable
private fun FieldEntry(
    paddings: PaddingValues = PaddingValues(),
    content: @Composable RowScope.() -> Unit
) {
    Row(
        modifier = Modifier.padding(paddings),
        verticalAlignment = Alignment.Top,
        content = content
    )
}

@Composable
fun LabelEntry(content: @Composable RowScope.() -> Unit) {
    FieldEntry(PaddingValues(bottom = ENTRY_VERTICAL_PADDING), content)
}

@Composable
fun DescriptionEntry(content: @Composable RowScope.() -> Unit) {
    FieldEntry(PaddingValues(top = ENTRY_VERTICAL_PADDING), content)
}

/**
 * Text form, which shows the string as secondary text after the entry's top gap.
 */
@Composable
fun DescriptionEntry(text: String) {
    DescriptionEntry {
        SecondaryText(text)
    }
}
