/*
 * Describes an installable build and forms its display name from name, version and build.
 */
package com.jetbrains.toolbox.datamodel

import com.fasterxml.jackson.annotation.JsonIgnore

/** A build that can be installed: one of a tool's versions, or a proposal to install. */
data class RemoteFeedItem(
    val applicationType: String = "",
    val name: String = "",
    val version: String = "",
    val build: String = "",
) {
    /**
     * Kept out of JSON; name A, version 2, build 7 gives "A 2 (7)".
     */
    @get:JsonIgnore
    val presentableFullNameAndVersionAndBuild: String
        get() = "$name $version ($build)"
}
