/*
 * Describes one tool channel entry in the tools list: its feed build, paths, state flags,
 * settings, licence, openable items and related builds such as rollback, skipped update and
 * downgrade. Every field has a default, so an instance built with no arguments is valid. progress
 * is skipped when the entry is serialized, because its getter is marked JsonIgnore. The nested
 * types wrap feed items and the filter choices.
 */
package com.jetbrains.toolbox.datamodel

import com.fasterxml.jackson.annotation.JsonIgnore
import com.jetbrains.toolbox.ActionProgress

/** An installed (or detected, or online) tool channel. */
data class ApplicationManagerModelLocalEntryModel(
    val feedItem: ApplicationManagerModelRemoteFeedItem = ApplicationManagerModelRemoteFeedItem(),
    val channelId: String = "",
    /** Install folder. */
    val fullPath: String = "",
    val displayPath: String = "",
    val isInstalled: Boolean = false,
    /** Found on disk, not installed by this app. */
    val isDetected: Boolean = false,
    val settings: ChannelSettings? = null,
    val filter: Filter = Filter(),
    val settingsModel: SettingsModel = SettingsModel(),
    val license: License = License(),
    val openItems: List<ToolOpenItem> = emptyList(),
    val customItems: Map<String, ToolOpenItem> = emptyMap(),
    val defaultUpdate: BuildItem? = null,
    val installRollback: BuildItem? = null,
    val skippedUpdate: BuildItem? = null,
    val downgrade: RemoteFeedItem? = null,
    val shouldDisambiguate: Boolean = false,
    val promoteUninstall: Boolean = false,
    val canBeUninstalled: Boolean = true,
    @get:JsonIgnore
    val progress: ActionProgress? = null,
) {
    /**
     * Wraps one feed build, as used by defaultUpdate, installRollback and skippedUpdate.
     */
    data class BuildItem(val feedItem: ApplicationManagerModelRemoteFeedItem = ApplicationManagerModelRemoteFeedItem())

    /**
     * Defaults to NOT_REQUIRED, so an entry without licence data needs no licence.
     */
    data class License(val status: LicenseState = LicenseState.NOT_REQUIRED)

    /** The update choices shown in the tool's settings. */
    data class Filter(val quality: QualityFilter = QualityFilter(), val majorVersion: MajorVersionFilter = MajorVersionFilter())

    /**
     * Lists quality levels; empty by default.
     */
    data class QualityFilter(val levels: List<ToolUpdateQualityLevel> = emptyList())

    data class MajorVersionFilter(val selected: Boolean = false)
}

/**
 * The licence states an entry can report; NOT_REQUIRED is the default in License.
 */
enum class LicenseState { NOT_REQUIRED, VALID, EXPIRED, NO_LICENSE }

/** An item a tool can open (a child tool). */
data class ToolOpenItem(
    val isPrivate: Boolean = false,
    val feedItem: ApplicationManagerModelRemoteFeedItem = ApplicationManagerModelRemoteFeedItem(),
)

/** Tool-specific settings; [resharper] is set only for tools of that kind. */
data class SettingsModel(val intellijSettings: IntelliJModel? = null, val resharper: String? = null)

/** Memory settings of an IDE-like tool. */
data class IntelliJModel(val xmx: String? = null, val defaultXmx: String = "")
