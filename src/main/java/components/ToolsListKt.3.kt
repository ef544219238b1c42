package components

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.DraggableState
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.datamodel.Vendor
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.i18n.tra
import compose.components.decorations.defaultTween
import compose.components.decorations.hoverable
import compose.jewel.Cursor
import compose.jewel.cursor
import jewel.ImageFromDataUrl
import jewel.getUnit
import jewel.icons.Icon
import jewel.icons.icon.Drag
import kotlin.math.roundToInt
import unnamed.APP_HORIZONTAL_PADDING
import unnamed.HOVER_BACKGROUND
import unnamed.SECONDARY_TEXT_COLOR

private lateinit var LocalViewportSize: ProvidableCompositionLocal<IntSize>

private lateinit var LocalViewportScrollState: ProvidableCompositionLocal<ScrollState>

private val DEFAULT_TOOL_ICON_SIZE: Dp = 0.dp

private lateinit var strings: Array<String>

@Composable
fun Tool(
    name: String,
    iconUrl: String,
    modifier: Modifier = Modifier,
    vendor: Vendor? = null,
    selected: Boolean = false,
    draggable: Boolean = false,
    iconSize: Dp = DEFAULT_TOOL_ICON_SIZE,
    onClick: () -> Unit = {},
    description: (@Composable () -> Unit)? = null,
    action: (@Composable RowScope.() -> Unit)? = null,
) {
    val viewportSize = LocalViewportSize.current
    val viewportScrollState = LocalViewportScrollState.current
    val density = LocalDensity.current.density
    val i18n = LocalI18n.current
    val isHovered = remember { mutableStateOf(false) }
    var offset by remember { mutableStateOf(0f) }
    var positionInList by remember { mutableStateOf(0) }
    var height by remember { mutableStateOf(0) }

    Row(
        modifier
            .clickable(onClick = onClick)
            .cursor(Cursor.Hand)
            .then(
                if (selected) Modifier.background(HOVER_BACKGROUND.current)
                else Modifier.hoverable(isHovered),
            )
            .fillMaxWidth()
            .padding(vertical = getUnit(1))
            .animateContentSize(defaultTween())
            .offset(
                y = Dp(offset / density),
            )
            .onGloballyPositioned {
                positionInList = it.positionInParent().y.roundToInt()
                height = (it.size / density.toInt()).height
            }
            .testTag(name),
    ) {
        Row(
            Modifier.width(APP_HORIZONTAL_PADDING).align(Alignment.CenterVertically),
            horizontalArrangement = Arrangement.Center,
        ) {
            if (draggable && selected && !isHovered.value) {
                Icon(
                    imageVector = Icon.Drag,
                    strings[31],
                    modifier = Modifier
                        .draggable(
                            DraggableState {
                                offset += it
                            },
                            Orientation.Vertical,
                            enabled = true,
                            startDragImmediately = true,
                            onDragStarted = {},
                            onDragStopped = {
                                offset = 0f
                            },
                        )
                        .size(getUnit(2))
                        .cursor(Cursor.Hand),
                    tint = MaterialTheme.colors.onSurface,
                )
            }
        }
        Row(Modifier.width(DEFAULT_TOOL_ICON_SIZE), horizontalArrangement = Arrangement.End) {
            ImageFromDataUrl(
                dataUrl = iconUrl,
                contentDescription = "$name${strings[14]}",
                modifier = Modifier.size(iconSize),
            )
        }
        Row(Modifier.padding(start = getUnit(1))) {
            Column(Modifier.weight(1f)) {
                Row(Modifier.fillMaxWidth().heightIn(min = getUnit(3))) {
                    Row(Modifier.weight(1f)) {
                        val text = with(AnnotatedString.Builder(name)) {
                            vendor?.let {
                                pushStyle(
                                    MaterialTheme.typography.body2.toSpanStyle().copy(
                                        color = SECONDARY_TEXT_COLOR.current,
                                        fontWeight = FontWeight.Normal,
                                    ),
                                )
                                append(" ")
                                append(
                                    i18n.tra(
                                        strings[44],
                                        strings[11] to vendor.name,
                                    ),
                                )
                                pop()
                            }
                            toAnnotatedString()
                        }
                        Text(
                            text,
                            modifier = Modifier.padding(top = 3.5.dp, end = getUnit(0.5), bottom = 3.5.dp),
                            style = MaterialTheme.typography.subtitle1,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }

                    if (action != null) {
                        Row {
                            action(this)
                        }
                    }
                }
                description?.let {
                    Column(Modifier.padding(end = APP_HORIZONTAL_PADDING).heightIn(min = getUnit(3))) {
                        Spacer(Modifier.height(5.dp))
                        it()
                    }
                }
            }
        }
    }

    LaunchedEffect(selected) {
        if (selected) {
            val scrollHeight = viewportSize.height / 2
            viewportScrollState.animateScrollTo(
                value = if (positionInList < scrollHeight) {
                    0
                } else {
                    positionInList - scrollHeight - (height * 2.5).roundToInt()
                },
            )
        }
    }
}
