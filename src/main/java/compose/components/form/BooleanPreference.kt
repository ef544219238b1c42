/*
 * A labelled toggle laid out as a form Field, with an optional description below it. The value is
 * not kept here: both the toggle and a click on the label call onChange with the new value. The
 * caller must pass that value back as value for the toggle to move. The second overload wraps a
 * plain description string in a DescriptionEntry and delegates to the first.
 */
package compose.components.form

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import compose.jewel.Cursor
import compose.jewel.cursor
import jewel.Label
import jewel.Toggle
import jewel.unit

@Composable
public fun BooleanPreference(
    text: String,
    value: Boolean,
    onChange: (Boolean) -> Unit,
    paddings: PaddingValues = DefaultFieldPaddings,
    description: (@Composable ColumnScope.() -> Unit)? = null,
) {
    Field(
        paddings = paddings,
        description =
            description?.let { descriptionContent ->
                {
                    // The description is indented by 4 units and stacked from the top start. A
                    // null description leaves Field's description slot null rather than filling it
                    // with an empty column.
                    Column(Modifier.padding(start = 4.unit), Arrangement.Top, Alignment.Start, descriptionContent)
                }
            },
        input = {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                Toggle(
                    checked = value,
                    onCheckedChange = onChange,
                    modifier = Modifier.padding(end = 1.unit),
                )
                // Clicking the label toggles the value as well
                Label(
                    text = text,
                    modifier =
                        Modifier
                            .clickable { onChange(value.not()) }
                            .cursor(Cursor.Hand),
                )
            }
        },
    )
}

@Composable
public fun BooleanPreference(
    text: String,
    value: Boolean,
    onChange: (Boolean) -> Unit,
    paddings: PaddingValues = DefaultFieldPaddings,
    description: String,
) {
    // Renders the string as a DescriptionEntry, so both overloads share one layout.
    BooleanPreference(text, value, onChange, paddings, description = { DescriptionEntry(description) })
}
