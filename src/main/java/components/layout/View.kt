/*
 * Builds a screen layout in Compose: a header with a back link and the current navigation title, a
 * body that can scroll and can take focus, and an optional footer that animates in and out. View
 * stacks ViewHeader, ViewBody and ViewFooter in one column and gives the body weight 1, so the
 * body fills the height left between header and footer. The header reads the navigator and app
 * settings from composition locals. In window mode, the header's top spacer also works as an area
 * for dragging the window. ScrollableColumn backs the scrollable body, and ViewDelimiter draws a
 * padded divider.
 */
package components.layout

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideIn
import androidx.compose.animation.slideOut
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.window.WindowDraggableArea
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.WindowScope

import com.jetbrains.toolbox.demo.LocalApplicationWindow

import compose.AppSettings
import compose.components.Link
import compose.components.decorations.FadeInOut
import compose.components.decorations.defaultEnterTransition
import compose.components.decorations.defaultExitTransition
import compose.components.decorations.defaultTween
import compose.components.decorations.focusableOnClick

import jewel.unit
import jewel.icons.Icon
import jewel.icons.icon.Expand

import navigation.getBackLabel
import navigation.LocalNavigator

import unnamed.APP_HORIZONTAL_PADDING
import unnamed.APP_VERTICAL_PADDING
import unnamed.HEADER_BACKGROUND

/**
 * Applied inside the body, either around its column or inside its scroll area.
 */
val DefaultViewContentPaddings: PaddingValues = PaddingValues(APP_HORIZONTAL_PADDING, APP_VERTICAL_PADDING)

/**
 * Holds the same values as the content paddings, but View applies these to the footer row only.
 */
val DefaultViewFooterPaddings: PaddingValues = PaddingValues(APP_HORIZONTAL_PADDING, APP_VERTICAL_PADDING)

@Composable
fun View(
    footerModifier: Modifier = Modifier,
    footerVisible: Boolean = true,
    footerPaddings: PaddingValues = DefaultViewFooterPaddings,
    footerContent: @Composable (() -> Unit)? = null,
    contentPaddings: PaddingValues = DefaultViewContentPaddings,
    contentScrollable: Boolean = true,
    contentRequestFocus: Boolean = false,
    infoMessage: @Composable (() -> Unit)? = null,
    topContentVisible: Boolean = true,
    bottomContent: @Composable (() -> Unit)? = null,
    content: @Composable () -> Unit = {},
) {
    // remember keeps one FocusRequester across recompositions. It is attached to the body
    // modifier, so a focus request lands on the body.
    val contentFocusRequester = remember { FocusRequester() }
    if (contentRequestFocus) {
        // LaunchedEffect(Unit) runs once each time this branch enters composition, so focus is
        // requested once rather than on every recomposition. The effect runs after composition,
        // when the requester is already attached.
        LaunchedEffect(Unit) { contentFocusRequester.requestFocus() }
    }
    Column(
        modifier = Modifier.focusableOnClick(),
    ) {
        ViewHeader()
        // weight(1f) makes the body take whatever height is left after the header and footer are
        // measured, which keeps the footer pinned to the bottom.
        ViewBody(contentPaddings, Modifier.weight(1f).focusRequester(contentFocusRequester), contentScrollable) {
            if (infoMessage != null) {
                // The message is composed only when one is given. topContentVisible only fades it
                // in or out.
                FadeInOut(topContentVisible) { infoMessage() }
            }
            content()
            bottomContent?.invoke()
        }
        // footerPaddings are added to footerModifier, so they pad the footer's row and not its
        // divider.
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
    val frame = LocalApplicationWindow.current.window
    // The window may be null. In that case, or when dragging is off, the plain spacer is drawn.
    if (draggable && frame != null) {
        // The anonymous WindowScope wraps the AWT window so that WindowDraggableArea, an extension
        // on WindowScope, can be called here.
        object : WindowScope {
            override val window: java.awt.Window = frame
        }.WindowDraggableArea {
            // Passing false draws the plain spacer inside the drag area and stops the recursion
            // after one level.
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
        // The window-mode setting decides whether the spacer can drag the window.
        ViewTopSpacer(settings.ui.windowMode)
        Box(
            modifier = Modifier.background(HEADER_BACKGROUND),
            contentAlignment = Alignment.TopStart,
        ) {
            Column {
                // The back link's label comes from getBackLabel, and clicking it calls
                // navigator.back(). Its Expand icon is rotated by -180 degrees and shifted 6dp on
                // the x axis.
                Link(
                    text = getBackLabel(navigator),
                    modifier = Modifier.padding(start = 15.dp),
                    icon = Icon.Expand,
                    iconSize = 12.dp,
                    textStyle = MaterialTheme.typography.body2,
                    onClick = { navigator.back() },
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
                    text = navigator.current.value.getTitle(),
                    style = MaterialTheme.typography.h1,
                    color = Color.White,
                )
            }
        }
        Divider()
    }
}

@Composable
fun ViewFooter(
    modifier: Modifier = Modifier,
    visible: Boolean = true,
    content: @Composable () -> Unit,
) {
    // The default enter and exit transitions are combined with a slide. Once the exit animation
    // ends, the footer leaves composition.
    AnimatedVisibility(
        visible = visible,
        enter = defaultEnterTransition + slideIn(defaultTween(), ViewFooterSlideIn),
        exit = defaultExitTransition + slideOut(defaultTween(), ViewFooterSlideOut),
    ) {
        Column {
            Divider()
            // The caller's modifier goes on the Row only, so the divider above it keeps the
            // column's width without the footer padding.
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
    // Both branches apply the same padding. Here it sits inside the scroll, so it scrolls with the
    // content.
    if (contentScrollable) {
        ScrollableColumn(modifier, paddingValues, content = { content() })
    } else {
        Column(modifier = modifier.padding(paddingValues)) {
            content()
        }
    }
}

/**
 * Zero horizontal padding and 2.5 units of padding above and below the line.
 */
val ViewDelimiterDefaultPadding: PaddingValues = PaddingValues(0.unit, 2.5.unit)

@Composable
fun ViewDelimiter(padding: PaddingValues = ViewDelimiterDefaultPadding) {
    Divider(modifier = Modifier.padding(padding))
}

/** A column that scrolls vertically with [scrollState], its content padded by [contentPadding]. */
@Composable
fun ScrollableColumn(
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(0.unit),
    scrollState: ScrollState = rememberScrollState(),
    content: @Composable ColumnScope.() -> Unit,
) {
    // verticalScroll comes before padding in the chain, so the padding belongs to the scrolled
    // content instead of insetting the viewport.
    Column(modifier.verticalScroll(scrollState).padding(contentPadding), content = content)
}
