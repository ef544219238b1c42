package jewel

import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.node.DrawModifierNode

/**
 * A no-op indication node that simply draws the content without any overlay.
 */
internal class NoIndicationInstance : Modifier.Node(), DrawModifierNode {
  override fun ContentDrawScope.draw() {
    drawContent()
  }
}
