/*
 * Places the measured tabs from left to right, starting after the edge padding with a delimiter
 * gap after each one, and records each tab's left edge and width in dp. These positions then feed
 * the indicator, which is subcomposed here during placement, and go to scrollableTabData.onLaidOut
 * along with the selected index.
 */
package compose.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.SubcomposeMeasureScope
import androidx.compose.ui.unit.Constraints
import kotlin.jvm.internal.Ref

internal class TabSwitchScrollableTabRowPlacement(
  private val padding: Int,
  private val tabPlaceables: List<Placeable>,
  private val subcomposeScope: SubcomposeMeasureScope,
  private val scrollableTabData: TabSwitchScrollableTabData,
  private val selectedTabIndex: Int,
  private val delimiter: Int,
  private val indicator: @Composable (List<TabSwitchTabPosition>) -> Unit,
  private val layoutWidth: Ref.IntRef,
  private val layoutHeight: Ref.IntRef,
) : (Placeable.PlacementScope) -> Unit {

  override fun invoke(scope: Placeable.PlacementScope) {
    with(scope) {
      var left = padding
      val tabPositions = ArrayList<TabSwitchTabPosition>()
      tabPlaceables.forEach { placeable ->
        placeable.placeRelative(left, 0)
        tabPositions.add(
          TabSwitchTabPosition(
            left = with(subcomposeScope) { left.toDp() },
            width = with(subcomposeScope) { placeable.width.toDp() }
          )
        )
        // For padding 16, delimiter 8 and tabs 100 wide, the left edges come out as 16, 124 and
        // 232.
        left += placeable.width + delimiter
      }

      // The indicator spans the whole row and is given the positions of the placed tabs
      subcomposeScope.subcompose(TabSwitchSlotIds.Indicator) {
        TabSwitchIndicatorContent(indicator, tabPositions)()
      }.forEach {
        // Fixed constraints make the indicator cover the whole row size that was measured earlier.
        it.measure(
          Constraints.fixed(layoutWidth.element, layoutHeight.element)
        ).placeRelative(0, 0)
      }

      scrollableTabData.onLaidOut(subcomposeScope, padding, tabPositions, selectedTabIndex)
    }
  }
}
