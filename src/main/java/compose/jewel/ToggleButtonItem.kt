package compose.jewel

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * A selectable value with its label and an optional icon.
 */
data class ToggleButtonItem<T>(
  val value: T,
  val text: String,
  val icon: ImageVector? = null
)
