package compose.components.snackbars

import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ripple.RippleAlpha
import androidx.compose.material.ripple.RippleTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import navigation.Screen

// The ripple is computed for the inverse of the current theme.
private class SnackbarRippleTheme : RippleTheme {
    @Composable
    override fun defaultColor(): Color = RippleTheme.defaultRippleColor(LocalContentColor.current, !MaterialTheme.colors.isLight)

    @Composable
    override fun rippleAlpha(): RippleAlpha {
        snackbarFlags()
        val alpha = RippleTheme.defaultRippleAlpha(LocalContentColor.current, !MaterialTheme.colors.isLight)
        if (Screen.flagState() == null) {
            setSnackbarFlags(IntArray(4))
        }
        return alpha
    }
}
