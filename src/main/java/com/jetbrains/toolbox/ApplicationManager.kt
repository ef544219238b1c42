/*
 * Declares the operations used to manage installed tools, together with the observable model they
 * change. Every mutating call returns Unit, so results are read from state rather than from return
 * values. Most calls address a tool channel by application id and channel id. The licence prompt
 * is a two-step exchange: askToAcceptLicenseAgreement fires, and the install waits until
 * licenseAgreementAnswered arrives with the same ToolAndItem.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.datamodel.ChannelSettings
import com.jetbrains.toolbox.datamodel.OpenItem
import com.jetbrains.toolbox.datamodel.SettingsModel

import kotlinx.coroutines.flow.StateFlow

/**
 * Installs, updates, rolls back, uninstalls and launches the tools, and holds their model.
 * A tool channel is named by its application id (the feed's application type) and channel id.
 */
interface ApplicationManager {
    /**
     * As a StateFlow it conflates, so collectors always get the latest model and may skip
     * intermediate ones.
     */
    val state: StateFlow<ModelJson>

    /** Fires when a build needs its licence agreement accepted; answer with [licenseAgreementAnswered]. */
    val askToAcceptLicenseAgreement: Signal<ToolAndItem>

    suspend fun licenseAgreementAnswered(toolAndItem: ToolAndItem, accepted: Boolean)

    suspend fun scheduleApplicationsListRefresh(reason: ModelUpdateReason)

    /**
     * Takes the feed's application type and build number rather than a channel, because installing
     * creates a new channel.
     */
    suspend fun installApplication(applicationType: String, build: String)

    /** Starts the tool, or the child item [openItem] of it. */
    suspend fun activateApplication(applicationId: String, channelId: String, openItem: ApplicationManagerModelRemoteFeedItem?)

    suspend fun updateApplication(applicationId: String, channelId: String)

    /** Updates a tool found on disk. */
    suspend fun updateLocalApplication(applicationId: String, channelId: String)

    suspend fun updateAllInstalledApplications()

    suspend fun rollbackApplication(applicationId: String, channelId: String)

    /**
     * Installs an older build from the feed, whereas rollback returns to a build already kept on
     * disk.
     */
    suspend fun downgradeApplication(applicationId: String, channelId: String)

    /**
     * Records the offered update so it is no longer proposed; a newer build is offered again.
     */
    suspend fun skipDefaultUpdateItem(applicationId: String, channelId: String)

    suspend fun uninstallApplication(applicationId: String, channelId: String)

    suspend fun saveChannelSettings(applicationId: String, channelId: String, channelSettings: ChannelSettings)

    suspend fun applySettingsModel(applicationId: String, channelId: String, settingsModel: SettingsModel)

    suspend fun openUserVmOptionsFile(applicationId: String, channelId: String, osIntegration: OSIntegrationManager)

    /** Opens the project at [fullPath] with [openItem]; [openItems] are all the tools that can open it. */
    suspend fun openProject(fullPath: String, openItem: OpenItem, openItems: List<OpenItem>)

    /**
     * Moves the installed tools into the new folder; a blank string means the default location.
     */
    suspend fun updateToolsInstallLocation(newLocation: String)

    /** Deletes the builds kept for rollback. */
    suspend fun removeOldBuilds()
}
