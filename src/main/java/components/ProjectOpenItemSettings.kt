package components

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import com.jetbrains.toolbox.datamodel.OpenItem
import com.jetbrains.toolbox.datamodel.SelfSettings

class ProjectOpenItemSettings(private val openItem: OpenItem,
                              private val entry: ApplicationManagerModelProjectEntry) : (SelfSettings) -> Unit {
    override fun invoke(settings: SelfSettings) {
        // Only store the item as default when it differs from the current default
        if (openItem.key != entry.defaultOpenItemKey) {
            settings.setDefaultOpenItem(entry.project.fullPath, openItem.applicationType, openItem.channelId)
        }
    }
}
