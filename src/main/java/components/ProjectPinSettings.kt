package components

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import com.jetbrains.toolbox.datamodel.SelfSettings

class ProjectPinSettings(private val entry: ApplicationManagerModelProjectEntry) : (SelfSettings) -> Unit {
    override fun invoke(settings: SelfSettings) {
        settings.setSpecialProject(entry.project.fullPath, "", true)
    }
}
