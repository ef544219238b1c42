/*
 * Pairs an application key with a callback for entering and composable content that takes a
 * Boolean.
 */
package components

import androidx.compose.runtime.Composable

import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel

data class ToolItem(val key: ApplicationIdAndChannel, val onEnter: () -> Unit, val content: @Composable() (Boolean) -> Unit)
