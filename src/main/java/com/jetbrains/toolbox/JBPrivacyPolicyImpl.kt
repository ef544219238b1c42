/*
 * Stores acceptance as an empty marker file: accepting creates it and declining deletes it.
 */
package com.jetbrains.toolbox

import java.io.File

/** The agreement counts as accepted while a marker file exists in [dataDir]. */
class JBPrivacyPolicyImpl(dataDir: File = File(StandardPaths.getAppLocalDataLocation())) : JBPrivacyPolicy {
    private val marker = File(dataDir, "agreement-accepted")

    override fun isAccepted(): Boolean = marker.exists()

    override suspend fun accept(accepted: Boolean) {
        if (accepted) {
            // createNewFile fails without the parent folder; if the marker already exists, the
            // call does nothing.
            marker.parentFile.mkdirs()
            marker.createNewFile()
        } else {
            marker.delete()
        }
    }
}
