/*
 * Formats a graphics configuration as the string of its bounds rectangle.
 */
package com.jetbrains.toolbox.demo

import java.awt.GraphicsConfiguration

object ToolboxWindowDisplaySizeFormatter : (GraphicsConfiguration) -> CharSequence {
    override fun invoke(configuration: GraphicsConfiguration): CharSequence {
        return configuration.bounds.toString()
    }
}
