/*
 * Returns a suspend block that, when launched, hands a favorite-toggling ProjectFavoriteSettings
 * for the entry to the manager's updateSettings.
 */
package components

import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import kotlinx.coroutines.CoroutineScope

fun projectFavoriteUpdate(manager: SettingsManager, entry: ApplicationManagerModelProjectEntry): suspend CoroutineScope.() -> Unit = {manager.updateSettings(ProjectFavoriteSettings(entry))}
