/*
 * Binds an application manager to one project entry so that a later suspending call can open that
 * project.
 */
package components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry

internal class ProjectsListOpenFirst(val applicationManager: ApplicationManager,
                                     val project: ApplicationManagerModelProjectEntry) {

    suspend fun open() {
        // Passes both stored values to the shared openProject function, as ProjectsListOpenSecond
        // does.
        openProject(applicationManager, project)
    }
}
