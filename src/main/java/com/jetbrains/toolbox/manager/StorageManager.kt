/*
 * Declares the saved UI storage and the call that changes and saves it.
 */
package com.jetbrains.toolbox.manager

import com.jetbrains.toolbox.Storage

/** Holds and saves the UI state kept between runs. */
interface StorageManager {
    val storage: Storage

    /** Applies [block] to the storage and saves it. */
    suspend fun update(block: (Storage) -> Unit)
}
