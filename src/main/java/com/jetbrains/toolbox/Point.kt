/*
 * Holds integer screen coordinates, with zero as the shared origin.
 */
package com.jetbrains.toolbox

/** A screen position. */
data class Point(val x: Int, val y: Int) {
    companion object {
        val zero = Point(0, 0)
    }
}
