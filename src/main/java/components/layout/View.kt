package components.layout

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideIn
import androidx.compose.animation.slideOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.WindowDraggableArea

import compose.AppSettings
import compose.components.Link
import compose.components.decorations.defaultEnterTransition
import compose.components.decorations.defaultExitTransition
import compose.components.decorations.defaultTween
import compose.components.decorations.focusableOnClick

import jewel.unit
import jewel.icons.Icon
import jewel.icons.icon.expand

import navigation.getBackLabel
import navigation.LocalNavigator

import unnamed.APP_HORIZONTAL_PADDING
import unnamed.APP_VERTICAL_PADDING
import unnamed.HEADER_BACKGROUND

val DefaultViewContentPaddings: PaddingValues = PaddingValues(APP_HORIZONTAL_PADDING, APP_VERTICAL_PADDING)

val DefaultViewFooterPaddings: PaddingValues = PaddingValues(APP_HORIZONTAL_PADDING, APP_VERTICAL_PADDING)

@Composable
fun View(
    footerModifier: Modifier = Modifier,
    footerVisible: Boolean = true,
    footerPaddings: PaddingValues = DefaultViewFooterPaddings,
    footerContent: @Composable (() -> Unit)? = null,
    contentPaddings: PaddingValues = DefaultViewContentPaddings,
    contentScrollable: Boolean = true,
    content: @Composable () -> Unit,
) {
    Column(
        modifier = Modifier.focusableOnClick(),
    ) {
        ViewHeader()
        ViewBody(contentPaddings, Modifier.weight(1f), contentScrollable, content)
        if (footerContent != null) {
            ViewFooter(
                modifier = footerModifier.padding(footerPaddings),
                visible = footerVisible,
                content = footerContent,
            )
        }
    }
}

@Composable
fun ViewTopSpacer(draggable: Boolean = false) {
    if (draggable) {
        WindowDraggableArea {
            ViewTopSpacer(false)
        }
    } else {
        Row(
            Modifier.background(HEADER_BACKGROUND).fillMaxWidth(),
            Arrangement.Start,
            Alignment.Top,
        ) {
            Spacer(modifier = Modifier.height(APP_VERTICAL_PADDING))
        }
    }
}

@Composable
fun ViewHeader() {
    val navigator = LocalNavigator.current
    val settings = AppSettings.current

    Column {
        ViewTopSpacer(settings.ui.windowMode)
        Box(
            modifier = Modifier.background(HEADER_BACKGROUND),
            contentAlignment = Alignment.TopStart,
        ) {
            Column {
                Link(
                    label = navigator.getBackLabel(),
                    modifier = Modifier.padding(start = 15.dp),
                    icon = Icon.expand,
                    size = 12.dp,
                    style = MaterialTheme.typography.body2,
                    action = { navigator.back() },
                    iconModifier = Modifier.offset(6.dp, 0.dp).rotate(-180f),
                )
                Spacer(modifier = Modifier.height(1.unit))
                Text(
                    modifier = Modifier.padding(
                        start = APP_HORIZONTAL_PADDING,
                        top = 0.unit,
                        end = APP_HORIZONTAL_PADDING,
                        bottom = APP_VERTICAL_PADDING,
                    ).fillMaxWidth(),
                    text = navigator.current.value.title,
                    style = MaterialTheme.typography.h1,
                    color = Color.White,
                )
            }
        }
        Divider()
    }
}

private object ViewFooterSlideIn : (IntSize) -> IntOffset {
    override fun invoke(p1: IntSize): IntOffset = IntOffset(0, -p1.height)
}

private object ViewFooterSlideOut : (IntSize) -> IntOffset {
    override fun invoke(p1: IntSize): IntOffset = IntOffset(0, p1.height)
}

@Composable
fun ViewFooter(
    modifier: Modifier = Modifier,
    visible: Boolean = true,
    content: @Composable () -> Unit,
) {
    AnimatedVisibility(
        visible = visible,
        enter = defaultEnterTransition + slideIn(ViewFooterSlideIn, defaultTween()),
        exit = defaultExitTransition + slideOut(ViewFooterSlideOut, defaultTween()),
    ) {
        Column {
            Divider()
            Row(
                modifier = modifier,
                content = { content() },
            )
        }
    }
}

@Composable
fun ViewBody(
    paddingValues: PaddingValues,
    modifier: Modifier = Modifier,
    contentScrollable: Boolean = true,
    content: @Composable () -> Unit,
) {
    if (contentScrollable) {
        ScrollableColumn(modifier, paddingValues, content = content)
    } else {
        Column(modifier = modifier.padding(paddingValues)) {
            content()
        }
    }
}

val ViewDelimiterDefaultPadding: PaddingValues = PaddingValues(0.unit, 2.5.unit)

@Composable
fun ViewDelimiter(padding: PaddingValues = ViewDelimiterDefaultPadding) {
    Divider(modifier = Modifier.padding(padding))
}
