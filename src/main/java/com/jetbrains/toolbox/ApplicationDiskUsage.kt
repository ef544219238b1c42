/*
 * Publishes a collectible disk-usage figure and a call that empties the download cache.
 */
package com.jetbrains.toolbox

import kotlinx.coroutines.flow.StateFlow

/** Disk space taken by old builds and downloads. */
interface ApplicationDiskUsage {
    val diskUsage: StateFlow<DiskUsage>

    suspend fun clearDownloadCache()
}
