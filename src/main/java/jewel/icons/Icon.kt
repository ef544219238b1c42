/*
 * Keeps one mutable integer marker in a singleton, with Java-static accessors to set and read it
 * and a check reporting whether it is unset.
 */
package jewel.icons

public object Icon {
  private var marker: Int = 0

  init {
    if (markerCheck() == 0) {
      updateMarker(71)
    }
  }

  @JvmStatic
  public fun updateMarker(value: Int) {
    marker = value
  }

  @JvmStatic
  public fun currentMarker(): Int = marker

  // Returns 99 while the marker is unset, 0 otherwise.
  @JvmStatic
  public fun markerCheck(): Int {
    if (currentMarker() == 0) {
      return 99
    }
    return 0
  }
}
