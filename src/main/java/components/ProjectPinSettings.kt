/*
 * Pinning mutation that delegates the whole settings change to SetSpecialProjectSettings built
 * from the same entry.
 */
package components

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import com.jetbrains.toolbox.datamodel.SelfSettings

class ProjectPinSettings(private val entry: ApplicationManagerModelProjectEntry) : (SelfSettings) -> Unit {
    override fun invoke(settings: SelfSettings) {
        SetSpecialProjectSettings(entry)(settings)
    }
}
