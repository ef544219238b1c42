/*
 * Follows one project through the projects manager. A real application manager installs two tools
 * from the local feed, one of the tools opens a folder, and the manager then lists that folder
 * with one open item per installed tool. The test then changes the project through updateSettings,
 * using settings objects from components: it makes the project a favourite, picks a default open
 * item and marks it special. The list follows each change with no refresh call.
 */
package com.jetbrains.toolbox.manager

import com.jetbrains.toolbox.AppHttpClient
import com.jetbrains.toolbox.ApplicationManagerImpl
import com.jetbrains.toolbox.ModelUpdateReason
import com.jetbrains.toolbox.NoOsIntegration
import com.jetbrains.toolbox.SettingsManagerImpl
import com.jetbrains.toolbox.awaitLines
import com.jetbrains.toolbox.datamodel.OpenItem
import components.ProjectFavoriteSettings
import components.ProjectOpenItemSettings
import components.SetSpecialProjectSettings
import components.openProject
import kotlinx.coroutines.runBlocking
import stubs.feed.FeedServer
import java.io.File
import java.nio.file.Files
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class ProjectsManagerImplTest {
    private val dataDir = Files.createTempDirectory("projects-test").toFile()
    private val feed = FeedServer(File("stubs/feed/packages"), 0).apply { start() }

    @AfterTest
    fun cleanUp() {
        feed.stop()
        dataDir.deleteRecursively()
    }

    @Test
    fun aProjectOpenedByAToolIsListedAndCanBeFavouredRedirectedAndHidden() = runBlocking {
        val settingsManager = SettingsManagerImpl(dataDir)
        settingsManager.updateSettings { it.feedUrl = "${feed.url}/feed.json" }
        val applicationManager = ApplicationManagerImpl(settingsManager, NoOsIntegration, AppHttpClient(settingsManager), dataDir)
        val projectsManager = ProjectsManagerImpl(settingsManager, applicationManager)
        // Loads the remote list from the feed before the two builds are installed by type and
        // build.
        applicationManager.scheduleApplicationsListRefresh(ModelUpdateReason.USER_REQUEST)
        applicationManager.installApplication("quill-editor", "1.1.200")
        applicationManager.installApplication("tern-shell", "10.4")
        // Destructured in list order; the test relies on quill-editor coming first and tern-shell
        // second.
        val (quill, tern) = applicationManager.state.value.local

        val project = File(dataDir, "notes").apply { mkdirs() }.canonicalFile
        projectsManager.refresh()
        // Nothing is listed until a tool has opened the project.
        assertEquals(emptyList(), projectsManager.projects.value)
        applicationManager.openProject(project.path, OpenItem(applicationType = "quill-editor", channelId = quill.channelId), emptyList())
        // Opening happens asynchronously; waiting for the first line of recent-projects.txt in the
        // tool's folder makes sure the open reached the tool before refresh.
        awaitLines(File(quill.fullPath, "recent-projects.txt"), 1)
        projectsManager.refresh()
        val entry = projectsManager.projects.value.single()
        assertEquals(project.path, entry.project.fullPath)
        assertEquals("notes", entry.project.name)
        // There are two open items, one for each installed tool, and the default one is
        // quill-editor's.
        assertEquals(2, entry.openItems.size)
        assertEquals("quill-editor", entry.openItems.single { it.key == entry.defaultOpenItemKey }.applicationType)
        openProject(applicationManager, entry.copy(defaultOpenItemKey = "gone")) // falls back to the first open item
        // A second line in quill-editor's file shows the fallback opened the project with that
        // tool again.
        awaitLines(File(quill.fullPath, "recent-projects.txt"), 2)

        settingsManager.updateSettings(ProjectFavoriteSettings(entry))
        // The change shows in projects.value with no refresh call in between.
        assertTrue(projectsManager.projects.value.single().project.favorite)

        settingsManager.updateSettings(ProjectOpenItemSettings(entry.openItems.single { it.channelId == tern.channelId && it.applicationType == "tern-shell" }, entry))
        assertEquals("tern-shell", projectsManager.projects.value.single().let { e -> e.openItems.single { it.key == e.defaultOpenItemKey } }.applicationType)

        settingsManager.updateSettings(SetSpecialProjectSettings(entry))
        // Marking the project special removes it from the list.
        assertEquals(emptyList(), projectsManager.projects.value)
    }
}
