package jewel

import androidx.compose.foundation.IndicationInstance
import androidx.compose.ui.graphics.drawscope.ContentDrawScope

/**
 * A no-op [IndicationInstance] that simply draws the content without any overlay.
 */
internal object NoIndicationInstance : IndicationInstance {
  override fun ContentDrawScope.drawIndication() {
    drawContent()
  }
}
