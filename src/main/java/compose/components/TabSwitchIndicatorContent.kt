/*
 * Holds an indicator composable and its tab positions, and invoking it draws the indicator with
 * those positions.
 */
package compose.components

import androidx.compose.runtime.Composable

internal class TabSwitchIndicatorContent(
    private val indicator: @Composable (List<TabSwitchTabPosition>) -> Unit,
    private val tabPositions: List<TabSwitchTabPosition>
) {
    @Composable
    operator fun invoke() {
        indicator(tabPositions)
    }
}
