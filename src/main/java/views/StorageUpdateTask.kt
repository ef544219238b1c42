/*
 * When executed, asks the storage manager to update MainWhatsNewStorage.
 */
package views

import com.jetbrains.toolbox.manager.StorageManager

class StorageUpdateTask(
    private val storageManager: StorageManager
) {

    suspend fun execute() {
        storageManager.update(MainWhatsNewStorage)
    }
}
