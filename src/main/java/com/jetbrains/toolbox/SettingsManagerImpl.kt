/*
 * Loads settings.json once at construction and falls back to defaults when the file is absent;
 * each update rewrites the file and then notifies handlers.
 */
package com.jetbrains.toolbox

import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.jetbrains.toolbox.datamodel.SelfSettings
import com.jetbrains.toolbox.i18n.getI18n

import java.io.File

/** Keeps the settings as JSON in [dataDir]. */
class SettingsManagerImpl(dataDir: File = File(StandardPaths.getAppLocalDataLocation())) : SettingsManager {
    private val mapper = jacksonObjectMapper()
    private val file = File(dataDir, "settings.json")

    override var settings: SelfSettings = if (file.exists()) mapper.readValue(file) else SelfSettings()
        private set

    override val settingsChanged = Signal<Pair<SelfSettings, SelfSettings>>()
    override val onModalActionProgress = Signal<String>()
    override val onModalActionFinished = Signal<Unit>()
    override val onProxyCredentialsRequired = Signal<String>()

    override suspend fun updateSettings(update: (SelfSettings) -> Unit) {
        // The update works on a copy, so the old settings stay as they were for the handlers.
        val (old, new) = synchronized(this) {
            val old = settings
            // A JSON round-trip makes a deep copy, so update can't touch the nested objects of
            // old.
            val new = mapper.readValue<SelfSettings>(mapper.writeValueAsBytes(old)).also(update)
            settings = new
            file.parentFile.mkdirs()
            mapper.writeValue(file, new)
            old to new
        }
        if (old.ui.language != new.ui.language) getI18n(new.ui.language)
        // Fired after the lock because Kotlin forbids suspension inside synchronized, and the
        // handlers are suspend functions.
        settingsChanged.fire(old to new)
    }
}
