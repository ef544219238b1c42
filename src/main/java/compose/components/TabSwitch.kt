/*
 * Builds a two-tab switch: a horizontally scrollable header row with an animated underline, a
 * divider, and a content area where the two panes slide side by side. TabSwitch passes both tab
 * headers, the scroll helper and the selected index to a SubcomposeLayout policy, and draws the
 * underline from the tab positions it receives. TabSwitchScrollableTabData remembers the last
 * selected tab and scrolls the header row when it changes. The selection is not held here: clicks
 * and arrow keys only call onSelectChange, and the caller passes the new position back as
 * selected.
 */
package compose.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ContentAlpha
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.analytics.EventGenerator
import compose.components.decorations.SecondaryText
import compose.components.decorations.defaultTween
import compose.jewel.Cursor
import compose.jewel.cursor
import jewel.unit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import unnamed.APP_HORIZONTAL_PADDING
import unnamed.APP_VERTICAL_PADDING

/**
 * ordinal serves as the tab index, so LEFT must stay first and RIGHT second to match the order the
 * tabs are emitted.
 */
enum class POSITIONS { LEFT, RIGHT }

/** One side of a [TabSwitch]: the tab header and the content shown while it is selected. */
class TabSwitchItem(
    val title: String,
    val enabled: Boolean = true,
    val subtitle: String? = null,
    val paddingValues: PaddingValues = defaultTabSwitchContentPadding,
    val scrollable: Boolean = true,
    val content: @Composable () -> Unit,
)

/**
 * Only vertical padding is set by default, so horizontal spacing is left to each pane's content.
 */
val defaultTabSwitchContentPadding: PaddingValues = PaddingValues(vertical = APP_VERTICAL_PADDING)

/**
 * A tab's offset from the start of the row and its width. The underline animates towards these
 * values.
 */
internal data class TabSwitchTabPosition(val left: Dp, val width: Dp)

internal enum class TabSwitchSlotIds { Tabs, Indicator }

/** Scrolls the header row so that a newly selected tab is in view. */
internal class TabSwitchScrollableTabData(private val scrollState: ScrollState, private val coroutineScope: CoroutineScope) {
    /**
     * Null until the first layout, so the first call always scrolls to the selected tab.
     */
    private var selectedTab: Int? = null

    fun onLaidOut(density: Density, edgeOffset: Int, tabPositions: List<TabSwitchTabPosition>, selectedTab: Int) {
        // Called on every layout, but scrolls only when the selection differs from the last call.
        // This means a relayout does not undo the user's own scrolling of the header row.
        if (this.selectedTab == selectedTab) return
        this.selectedTab = selectedTab
        val tab = tabPositions.getOrNull(selectedTab) ?: return
        // The target is the tab's left edge minus edgeOffset, clamped to the scroll range. For
        // example, a tab at 120 px with edgeOffset 16 gives 104, while a tab at 0 gives -16, which
        // clamps to 0.
        val target = with(density) { tab.left.roundToPx() } - edgeOffset
        coroutineScope.launch { scrollState.animateScrollTo(target.coerceIn(0, scrollState.maxValue)) }
    }
}

@Composable
internal fun TabSwitchContentPart(modifier: Modifier, item: TabSwitchItem) {
    // Padding comes after verticalScroll, so it lies inside the scrolled content and moves with
    // it. A pane that does not scroll gets the same padding without scrolling.
    Column(modifier.fillMaxSize().let { if (item.scrollable) it.verticalScroll(rememberScrollState()) else it }.padding(item.paddingValues)) {
        item.content()
    }
}

/**
 * Two tabs, [left] and [right]; the content of the [selected] one slides in. A click on a tab header, or Left / Right
 * while a header has focus, calls [onSelectChange] with the position to show.
 */
@Composable
fun TabSwitch(
    left: TabSwitchItem,
    right: TabSwitchItem,
    onSelectChange: (POSITIONS, EventGenerator) -> Unit,
    selected: POSITIONS,
    modifier: Modifier = Modifier,
    edgePadding: Dp = APP_HORIZONTAL_PADDING,
) {
    val selectedIndex = selected.ordinal
    val scrollState = rememberScrollState()
    val coroutineScope = rememberCoroutineScope()
    val scrollableTabData = remember(scrollState, coroutineScope) { TabSwitchScrollableTabData(scrollState, coroutineScope) }
    Column(modifier) {
        SubcomposeLayout(
            Modifier
                .horizontalScroll(scrollState)
                .onKeyEvent {
                    // Only key-down events count, and either arrow key switches to the other tab
                    // because only the current selection is passed on. Returning true marks the
                    // event handled.
                    if (it.type == KeyEventType.KeyDown && (it.key == Key.DirectionLeft || it.key == Key.DirectionRight)) {
                        TabSwitchToggleOnKeyboard(onSelectChange, selected)()
                        true
                    } else false
                },
            TabSwitchScrollableTabRowLayout(
                edgePadding,
                3.unit,
                {
                    TabSwitchTab(left, selectedIndex == 0, TabSwitchSelectLeftMouse(onSelectChange))
                    TabSwitchTab(right, selectedIndex == 1, TabSwitchSelectRightMouse(onSelectChange))
                },
                scrollableTabData,
                selectedIndex,
            ) { positions ->
                val position = positions[selectedIndex]
                // Both values animate from their previous targets, so a switch slides and resizes
                // the underline instead of jumping.
                val indicatorLeft by animateDpAsState(position.left, defaultTween())
                val indicatorWidth by animateDpAsState(position.width, defaultTween())
                // The box fills the row, is aligned to its bottom-left and is then shifted by the
                // animated offset, so the 2 dp line sits under the selected tab.
                Box(
                    Modifier.fillMaxSize().wrapContentSize(Alignment.BottomStart).offset(x = indicatorLeft)
                        .width(indicatorWidth).height(2.dp).background(MaterialTheme.colors.secondary)
                )
            }
        )
        Divider()
        // weight(1f) gives the panes all the height left below the header row and divider.
        TabSwitchContent(left, right, selected, Modifier.weight(1f))
    }
}

/** Both panes side by side, the selected one in view; a switch slides them. */
@Composable
private fun TabSwitchContent(left: TabSwitchItem, right: TabSwitchItem, selected: POSITIONS, modifier: Modifier) {
    // Clipping hides the part of a pane that has slid beyond the box edges.
    BoxWithConstraints(modifier.clipToBounds()) {
        val singlePartWidth = constraints.maxWidth
        // absoluteOffset runs from 0, with the left pane shown, to the box width in px, with the
        // right pane shown. For example, in a 400 px box halfway through a switch it is 200, and
        // both panes are composed.
        val absoluteOffset by animateFloatAsState(if (selected == POSITIONS.LEFT) 0f else singlePartWidth.toFloat(), defaultTween())
        // The left pane stays composed until it has fully slid out, and the right pane appears
        // from the first pixel of movement. At rest only one pane exists, so a hidden pane loses
        // remembered state such as its scroll position.
        AnimatedVisibility(absoluteOffset < singlePartWidth, enter = EnterTransition.None, exit = ExitTransition.None) {
            TabSwitchContentLeft(absoluteOffset, left)(this)
        }
        AnimatedVisibility(absoluteOffset > 0f, enter = EnterTransition.None, exit = ExitTransition.None) {
            TabSwitchContentRight(absoluteOffset, singlePartWidth, right)(this)
        }
    }
}

@Composable
private fun TabSwitchTab(item: TabSwitchItem, selected: Boolean, onClick: () -> Unit) {
    // A disabled tab is dimmest whether or not it is selected. Among enabled tabs, the selected
    // one is drawn at full strength.
    val alpha = when {
        !item.enabled -> ContentAlpha.disabled
        selected -> ContentAlpha.high
        else -> ContentAlpha.medium
    }
    Column(
        Modifier
            .defaultMinSize(minWidth = 4.unit) // a blank title still leaves a tab to click
            .clickable(enabled = item.enabled, role = Role.Tab, onClick = onClick)
            .cursor(Cursor.Hand, item.enabled)
            .padding(vertical = 1.unit)
    ) {
        Text(item.title, style = MaterialTheme.typography.subtitle1, color = MaterialTheme.colors.onSurface.copy(alpha = alpha))
        item.subtitle?.let { SecondaryText(it) }
    }
}
