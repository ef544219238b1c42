/*
 * Holds two byte counts and formats sizes, dividing by 1024 until the value is under 1024 or
 * reaches TB.
 */
package com.jetbrains.toolbox

data class DiskUsage(val oldBuildsBytes: Long = 0, val downloadCacheBytes: Long = 0)

/** [bytes] in B, KB, MB, GB or TB with [precision] decimals. */
fun humanFileSize(bytes: Long, precision: Int): String {
    val units = listOf("B", "KB", "MB", "GB", "TB")
    var value = bytes.toDouble()
    var unit = 0
    while (value >= 1024 && unit < units.lastIndex) {
        value /= 1024
        unit++
    }
    /**
     * E.g. 1536 with precision 1 gives "1.5 KB"; under 1024 the exact byte count prints without
     * decimals.
     */
    return if (unit == 0) "$bytes B" else "%.${precision}f %s".format(value, units[unit])
}
