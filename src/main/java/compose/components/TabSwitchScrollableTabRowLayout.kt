/*
 * Measures a row of subcomposed tabs set side by side and works out the row's size, then hands
 * placement to TabSwitchScrollableTabRowPlacement. The width and height are kept in Ref.IntRef
 * boxes that go to that placement block, which later reads them to give the indicator a fixed size
 * matching the row.
 */
package compose.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.SubcomposeMeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import kotlin.jvm.internal.Ref

/**
 * Measures the tabs in a single row, separated by [tabDelimiter] and padded by [edgePadding] on both ends.
 */
internal class TabSwitchScrollableTabRowLayout(
  private val edgePadding: Dp,
  private val tabDelimiter: Dp,
  private val tabs: @Composable () -> Unit,
  private val scrollableTabData: TabSwitchScrollableTabData,
  private val selectedTabIndex: Int,
  private val indicator: @Composable (tabPositions: List<TabSwitchTabPosition>) -> Unit,
) : (SubcomposeMeasureScope, Constraints) -> MeasureResult {

  override fun invoke(subcomposeScope: SubcomposeMeasureScope, constraints: Constraints): MeasureResult =
    with(subcomposeScope) {
      val padding = edgePadding.roundToPx()
      val delimiter = tabDelimiter.roundToPx()
      // Setting minWidth to 0 lets each tab keep its own width instead of being stretched, while
      // the max bounds still apply.
      val tabConstraints = constraints.copy(minWidth = 0)

      val tabPlaceables = subcompose(TabSwitchSlotIds.Tabs, tabs).map { it.measure(tabConstraints) }

      // Both edge paddings plus one delimiter per tab, then the tab widths are added
      val layoutWidth = Ref.IntRef()
      // With padding 16, delimiter 8 and three tabs 100 wide, this starts at 56 and ends at 356.
      layoutWidth.element = padding * 2 + tabPlaceables.size * delimiter
      val layoutHeight = Ref.IntRef()
      tabPlaceables.forEach {
        layoutWidth.element += it.width
        // Height is that of the tallest tab, so with no tabs the row is 0 high and 2 × padding
        // wide.
        layoutHeight.element = maxOf(layoutHeight.element, it.height)
      }

      layout(
        layoutWidth.element,
        layoutHeight.element,
        placementBlock = TabSwitchScrollableTabRowPlacement(
          padding,
          tabPlaceables,
          subcomposeScope,
          scrollableTabData,
          selectedTabIndex,
          delimiter,
          indicator,
          layoutWidth,
          layoutHeight
        )
      )
    }
}
