/*
 * Models one feed build with a default for every field, so JSON that lacks a field still parses;
 * quality defaults to RELEASE.
 */
package com.jetbrains.toolbox.datamodel

import com.fasterxml.jackson.annotation.JsonIgnore

/** One build of a tool as the feed describes it. */
data class ApplicationManagerModelRemoteFeedItem(
    val applicationType: String = "",
    val name: String = "",
    val version: String = "",
    val build: String = "",
    /** Usually a data URL. */
    val iconUrl: String = "",
    val vendor: Vendor = Vendor(),
    /** ISO instant, or empty. */
    val released: String = "",
    val expires: String = "",
    /** HTML text, or null when there is none. */
    val whatsNew: String? = null,
    val homeUrl: String = "",
    val description: String = "",
    val productOverview: ProductOverview? = null,
    val majorVersion: MajorVersion = MajorVersion(),
    val quality: ApplicationQuality = ApplicationQuality.RELEASE,
    /** Archive to install from; empty for online tools. */
    val downloadUrl: String = "",
    /** HTML text of the licence to accept before installing, or null. */
    val licenseText: String? = null,
) {
    /**
     * E.g. name "Editor" and version "3.2" give "Editor 3.2"; JsonIgnore keeps this out of written
     * JSON.
     */
    @get:JsonIgnore
    val nameAndVersion: String
        get() = "$name $version"
}

data class Vendor(val name: String = "")

/**
 * Holds an HTML description and typed extra links, each with a type, a name and a link.
 */
data class ProductOverview(
    val htmlDescription: String = "",
    val additionalLinks: List<ApplicationManagerModelAdditionalLink> = emptyList(),
)

data class ApplicationManagerModelAdditionalLink(val type: String = "", val name: String = "", val link: String = "")
