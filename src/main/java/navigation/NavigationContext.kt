/*
 * Pairs the source and target screens of a navigation with an event generator.
 */
package navigation

import com.jetbrains.toolbox.analytics.EventGenerator

data class NavigationContext(
  val from: Screen,
  val to: Screen,
  val generator: EventGenerator
)
