package components

import androidx.compose.runtime.Composable

/** A row of [LazyColumnWithKeyboardNavigation]; the selection skips headers, and Enter runs [onClick] of the selected row. */
class ListItem(
    val key: String,
    val isHeader: Boolean,
    val onClick: (() -> Unit)? = null,
    val content: @Composable (current: Boolean) -> Unit,
)
