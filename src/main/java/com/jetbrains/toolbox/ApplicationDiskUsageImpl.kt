/*
 * Keeps a DiskUsage value current by summing file sizes on disk. Every emission of the manager's
 * model triggers a recount on the IO dispatcher, and clearing the cache recounts at once. The
 * collector lives in the given scope, which by default lasts as long as the process.
 */
package com.jetbrains.toolbox

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/** Counts the old builds and the download cache again whenever the tools change. */
@OptIn(DelicateCoroutinesApi::class)
class ApplicationDiskUsageImpl(
    private val applicationManager: ApplicationManagerImpl,
    scope: CoroutineScope = GlobalScope,
) : ApplicationDiskUsage {
    private val usage = MutableStateFlow(DiskUsage())
    override val diskUsage: StateFlow<DiskUsage> = usage.asStateFlow()

    init {
        scope.launch(Dispatchers.IO) { applicationManager.state.collect { count() } }
    }

    override suspend fun clearDownloadCache() = withContext(Dispatchers.IO) {
        applicationManager.cacheDir.deleteRecursively()
        count()
    }

    private fun count() {
        // Both figures are byte totals of regular files only, and a missing folder counts as 0.
        usage.value = DiskUsage(applicationManager.oldBuildDirs().sumOf { size(it) }, size(applicationManager.cacheDir))
    }

    private fun size(dir: File) = dir.walk().filter { it.isFile }.sumOf { it.length() }
}
