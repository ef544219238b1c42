/*
 * Defers the openProject call for this manager and entry into a suspend block, run only when
 * launched.
 */
package components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import kotlinx.coroutines.CoroutineScope

fun projectOpen(manager: ApplicationManager, entry: ApplicationManagerModelProjectEntry): suspend CoroutineScope.() -> Unit = { openProject(manager, entry) }
