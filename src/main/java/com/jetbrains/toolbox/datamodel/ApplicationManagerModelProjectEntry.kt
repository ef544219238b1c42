/*
 * Pairs a recent project's descriptive fields with the list of tools that can open it and a
 * default open key.
 */
package com.jetbrains.toolbox.datamodel

/** A recent project and the tools that can open it. */
data class ApplicationManagerModelProjectEntry(
    val project: ProjectJson = ProjectJson(),
    val openItems: List<OpenItem> = emptyList(),
    val defaultOpenItemKey: String = "",
) {
    /**
     * Carries separate icon URLs for the light and dark themes, plus a favorite flag.
     */
    data class ProjectJson(
        val name: String = "",
        val displayPath: String = "",
        val fullPath: String = "",
        val favorite: Boolean = false,
        val lightIconUrl: String = "",
        val darkIconUrl: String = "",
    )
}

/** A tool that can open a project. */
data class OpenItem(
    val key: String = "",
    val iconUrl: String? = null,
    val title: String = "",
    val applicationType: String = "",
    val channelId: String = "",
)
