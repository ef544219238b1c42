/*
 * Keeps status in a state flow that refresh fills from the feed's app list and that update flags
 * while it downloads. refresh also stores the chosen item in latest, which update reads, so update
 * refreshes first. Construction launches a refresh, then an automatic update if that setting is
 * on, and refreshes again whenever the update filter changes.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.tinylog.kotlin.Logger
import java.io.File
import java.io.IOException

/** Compares the running version with the app's newest version in the feed within the chosen update quality and downloads it into `<data>/updates`. */
class UpdateManagerImpl(
    private val settingsManager: SettingsManager,
    private val httpClient: AppHttpClient,
    private val dataFolder: File,
    scope: CoroutineScope,
) : UpdateManager {
    /** The jar manifest's Implementation-Version; run from classes, the pom's version. */
    private val current = UpdateManagerImpl::class.java.`package`?.implementationVersion ?: "1.0.0"
    private val mutableStatus = MutableStateFlow(UpdateInfo(current = current, version = current, nameAndVersion = current))
    override val status: StateFlow<UpdateInfo> = mutableStatus
    /**
     * Null when no app passes the filter; left as it was when the feed can't be read.
     */
    private var latest: ApplicationManagerModelRemoteFeedItem? = null

    init {
        scope.launch {
            refresh()
            if (settingsManager.settings.update.installAutomatically) update(false)
        }
        settingsManager.settingsChanged { (old, new) -> if (old.update.filter != new.update.filter) scope.launch { refresh() } }
    }

    suspend fun refresh() {
        val apps = try {
            httpClient.readFeed(settingsManager.settings.feedUrl).app
        } catch (e: IOException) {
            Logger.warn(e)
            return
        }
        // The newest version within the update quality the settings choose, as a tool channel's filter does.
        val app = apps.firstOrNull { it.quality <= settingsManager.settings.update.filter.quality }
        latest = app
        val version = app?.version ?: current
        mutableStatus.update {
            it.copy(
                version = version,
                nameAndVersion = version,
                updateAvailable = app != null && compareBuilds(app.version, current) > 0,
                whats_new = app?.whatsNew,
                currentFeedItem = apps.firstOrNull { it.version == current },
            )
        }
    }

    /** Downloads the newest app package when it is newer than the running version, or always when [force] is set. */
    override suspend fun update(force: Boolean) {
        refresh()
        val app = latest ?: return
        // force skips only the newer-version check; without any feed item, nothing downloads.
        if (!force && !status.value.updateAvailable) return
        mutableStatus.update { it.copy(updateRunning = true) }
        try {
            // Saved as updates/<build>.zip with progress ignored; a failing download still clears
            // updateRunning before its exception propagates.
            httpClient.download(app.downloadUrl, File(dataFolder, "updates/${app.build}.zip")) { }
        } finally {
            mutableStatus.update { it.copy(updateRunning = false) }
        }
    }
}
