/*
 * Saves UI storage as JSON. It is loaded once at construction, then changed and rewritten as a
 * whole on each update.
 */
package com.jetbrains.toolbox.manager

import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.jetbrains.toolbox.StandardPaths
import com.jetbrains.toolbox.Storage

import java.io.File

/** Keeps the storage as JSON in [dataDir]. */
class StorageManagerImpl(dataDir: File = File(StandardPaths.getAppLocalDataLocation())) : StorageManager {
    private val mapper = jacksonObjectMapper()
    private val file = File(dataDir, "storage.json")

    override val storage: Storage = if (file.exists()) mapper.readValue(file) else Storage()

    /**
     * Locking on this keeps a change and its write together, and the parent folder is created
     * before writing.
     */
    override suspend fun update(block: (Storage) -> Unit) = synchronized(this) {
        block(storage)
        file.parentFile.mkdirs()
        mapper.writeValue(file, storage)
    }
}
