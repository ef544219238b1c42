/*
 * Renders a snackbar whose action slot holds an optional text action and a close icon, with the
 * message in the content slot. The ripple for those buttons is built from the current content
 * color with the theme's light flag flipped, and it reaches the buttons through
 * LocalRippleConfiguration.
 */
package compose.components.snackbars

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.LocalContentColor
import androidx.compose.material.LocalRippleConfiguration
import androidx.compose.material.MaterialTheme
import androidx.compose.material.RippleConfiguration
import androidx.compose.material.RippleDefaults
import androidx.compose.material.Snackbar
import androidx.compose.material.SnackbarData
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.ripple.RippleAlpha
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import jewel.icons.Icon
import jewel.icons.icon.Clear
import jewel.unit
import unnamed.SNACKBAR_BACKGROUND
import unnamed.SNACKBAR_TEXT_COLOR

// The ripple is computed for the inverse of the current theme.
private class SnackbarRippleTheme {
    /**
     * With a light theme, isLight is true, so RippleDefaults gets false and returns the dark-theme
     * ripple color for LocalContentColor.
     */
    @Composable
    fun defaultColor(): Color = RippleDefaults.rippleColor(LocalContentColor.current, !MaterialTheme.colors.isLight)

    @Composable
    fun rippleAlpha(): RippleAlpha {
        // The same flipped flag is used here, so the ripple color and alpha come from the same
        // mode.
        return RippleDefaults.rippleAlpha(LocalContentColor.current, !MaterialTheme.colors.isLight)
    }
}

/** A snackbar with its action, if any, and a button that dismisses it. */
@Composable
fun DismissableSnackbar(data: SnackbarData) {
    // Background and text colors are read from SNACKBAR_BACKGROUND and SNACKBAR_TEXT_COLOR at
    // composition time.
    Snackbar(
        modifier = Modifier.padding(1.unit),
        action = {
            val rippleTheme = SnackbarRippleTheme()
            CompositionLocalProvider(LocalRippleConfiguration provides RippleConfiguration(rippleTheme.defaultColor(), rippleTheme.rippleAlpha())) {
                // Only this row sits inside the provider, so only the two buttons get the adjusted
                // ripple.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // A null actionLabel shows no text button, which leaves only the dismiss icon.
                    data.actionLabel?.let { label ->
                        TextButton(onClick = { data.performAction() }) { Text(label, color = SNACKBAR_TEXT_COLOR.current()) }
                    }
                    // The icon has a null content description, and data.dismiss() ends the
                    // snackbar without performing its action.
                    IconButton(onClick = { data.dismiss() }) { Icon(Icon.Clear, null, Modifier.size(2.unit)) }
                }
            }
        },
        backgroundColor = SNACKBAR_BACKGROUND.current(),
        contentColor = SNACKBAR_TEXT_COLOR.current(),
    ) {
        // The message is drawn in the snackbar's contentColor.
        Text(data.message)
    }
}
