/*
 * Defines a light and a dark palette and one fixed type scale. JewelTheme applies one of the
 * palettes, together with the type scale, through MaterialTheme. The components read from it:
 * secondary for links, onError for danger text, primary for checkbox and radio accents, onSurface
 * for disabled links, and body1, body2 and overline for text.
 */
package jewel

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Typography
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** Light palette: [Colors.secondary] is the link colour, [Colors.onError] the danger text colour. */
val lightTheme = lightColors(
    primary = Color(0xFF167DFF),
    primaryVariant = Color(0xFF1264CC),
    secondary = Color(0xFF167DFF),
    secondaryVariant = Color(0xFF1264CC),
    background = Color.White,
    surface = Color.White,
    error = Color(0xFFDB3B4B),
    onBackground = Color(0xFF19191C),
    onSurface = Color(0xFF19191C),
    onError = Color(0xFFDB3B4B),
)

/** Dark palette: [Colors.secondary] is the link colour, [Colors.onError] the danger text colour. */
val darkTheme = darkColors(
    primary = Color(0xFF3574F0),
    primaryVariant = Color(0xFF2E5FC2),
    secondary = Color(0xFF589DF6),
    secondaryVariant = Color(0xFF3574F0),
    background = Color(0xFF1E1F22),
    surface = Color(0xFF2B2D30),
    error = Color(0xFFFF6B78),
    onPrimary = Color.White,
    onBackground = Color(0xFFDFE1E5),
    onSurface = Color(0xFFDFE1E5),
    onError = Color(0xFFFF6B78),
)

/**
 * Sizes step down from 26 sp to 11 sp. Headings and subtitles are SemiBold, while body, button,
 * caption and overline use the default weight. body2 at 13 sp serves labels and captions, and
 * overline at 11 sp serves the words beside placeholder icons.
 */
private val typography = Typography(
    h1 = TextStyle(fontSize = 26.sp, fontWeight = FontWeight.SemiBold),
    h2 = TextStyle(fontSize = 22.sp, fontWeight = FontWeight.SemiBold),
    h3 = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.SemiBold),
    h4 = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.SemiBold),
    h5 = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.SemiBold),
    h6 = TextStyle(fontSize = 15.sp, fontWeight = FontWeight.SemiBold),
    subtitle1 = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.SemiBold),
    subtitle2 = TextStyle(fontSize = 13.sp, fontWeight = FontWeight.SemiBold),
    body1 = TextStyle(fontSize = 14.sp),
    body2 = TextStyle(fontSize = 13.sp),
    button = TextStyle(fontSize = 13.sp),
    caption = TextStyle(fontSize = 12.sp),
    overline = TextStyle(fontSize = 11.sp, letterSpacing = 0.5.sp),
)

/**
 * isDark picks only the palette. Both palettes share the same typography, so switching themes
 * never changes text sizes.
 */
@Composable
fun JewelTheme(isDark: Boolean, content: @Composable () -> Unit) {
    MaterialTheme(colors = if (isDark) darkTheme else lightTheme, typography = typography, content = content)
}
