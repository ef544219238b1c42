/*
 * Builds the recent-project list from files the installed tools write and from the per-project
 * settings. refresh collects paths from the sibling folders of each installed tool, drops hidden
 * projects, marks favourites and picks the tool that opens each project, then publishes the list
 * in a state flow. The constructor subscribes to settings changes, so the list is rebuilt whenever
 * project choices change.
 */
package com.jetbrains.toolbox.manager

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry.ProjectJson
import com.jetbrains.toolbox.datamodel.OpenItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Kinds in `SelfSettings.projects`: the favourite toggle (ProjectFavoriteSettings) writes a blank kind, and hiding
 * (SetSpecialProjectSettings), whose kind is a hidden string that is blank too, writes its class name instead.
 */
private const val FAVORITE_KIND = ""
private const val HIDDEN_KIND = "SetSpecialProjectSettings"

/** The projects the installed tools recorded (`recent-projects.txt` in their build folders), newest first. */
class ProjectsManagerImpl(
    private val settingsManager: SettingsManager,
    private val applicationManager: ApplicationManager,
) : ProjectsManager {
    private val list = MutableStateFlow<List<ApplicationManagerModelProjectEntry>>(emptyList())
    override val projects: StateFlow<List<ApplicationManagerModelProjectEntry>> = list.asStateFlow()

    init {
        settingsManager.settingsChanged { refresh() }
    }

    /**
     * Uses only installed local tools. Each becomes an OpenItem keyed "type/channel", so type T on
     * channel c1 gives "T/c1", and its custom name is used when one is set.
     */
    override suspend fun refresh() {
        val tools = applicationManager.state.value.local.filter { it.isInstalled }
        val openItems = tools.map {
            OpenItem("${it.feedItem.applicationType}/${it.channelId}", it.feedItem.iconUrl, it.settings?.customName ?: it.feedItem.name,
                it.feedItem.applicationType, it.channelId)
        }
        // Keeps insertion order, and the first tool to record a path wins. Lines are read
        // bottom-up, so a file a, b, c yields c, b, a.
        val recorded = LinkedHashMap<String, OpenItem>()
        withContext(Dispatchers.IO) {
            tools.zip(openItems).forEach { (tool, item) ->
                File(tool.fullPath).parentFile.listFiles().orEmpty().map { File(it, "recent-projects.txt") }.filter { it.isFile }
                    .flatMap { it.readLines().reversed() }.filter { it.isNotBlank() }.forEach { recorded.putIfAbsent(it, item) }
            }
        }
        val settings = settingsManager.settings.projects
        // Hidden projects are left out. The default tool from the settings is used while it is
        // still installed; otherwise the tool that recorded the path is used.
        list.value = recorded.filter { HIDDEN_KIND !in settings[it.key]?.special.orEmpty() }.map { (path, recorder) ->
            val default = settings[path]?.defaultOpenItem
            ApplicationManagerModelProjectEntry(
                ProjectJson(File(path).name, path, path, FAVORITE_KIND in settings[path]?.special.orEmpty()),
                openItems,
                (openItems.firstOrNull { it.applicationType == default?.applicationId && it.channelId == default.channelId } ?: recorder).key,
            )
        }
    }
}
