/*
 * Groups the tool lists that the UI shows and looks up the installed entry that matches a feed
 * tool.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel

/** What the tools list shows. */
data class ModelJson(
    /** Tools installed by the app. */
    val local: List<ApplicationManagerModelLocalEntryModel> = emptyList(),
    /** Tools in the feed. */
    val remote: List<ApplicationManagerModelRemoteEntryModel> = emptyList(),
    /** Tools found on disk. */
    val manual: List<ApplicationManagerModelLocalEntryModel> = emptyList(),
    /** Web tools. */
    val online: List<ApplicationManagerModelLocalEntryModel> = emptyList(),
) {
    /** The installed entry of [model]'s tool at [build], if any (also while it is being installed). */
    fun matchLocalEntry(
        model: ApplicationManagerModelRemoteEntryModel,
        build: String = model.feedItem.build,
    ): ApplicationManagerModelLocalEntryModel? = local.firstOrNull {
        // Only local is searched and the first match wins; both applicationType and the exact
        // build string must agree, so manual and online entries never match.
        it.feedItem.applicationType == model.feedItem.applicationType && it.feedItem.build == build
    }
}

enum class ModelUpdateReason { STARTUP, TIMER, USER_REQUEST }
