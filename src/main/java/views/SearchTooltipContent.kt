/*
 * Shows the search hint, a translated text beside the Escape hotkey, inside a rich tooltip.
 */
package views

import androidx.compose.runtime.Composable

import compose.jewel.RichTooltip

import org.xnap.commons.i18n.I18n

/**
 * The search tooltips
 * */
class SearchTooltipContent(private val i18n: I18n) {

  /**
   * The composable content
   * */
  @Composable
  operator fun invoke() {
    RichTooltip {
      // The tooltip lambda's receiver is passed as the BoxScope the hint row is composed in.
      SearchHintContent(i18n).invoke(this)
    }
  }
}
