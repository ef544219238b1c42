/*
 * Models one entry of a third-party library list with its license, and parses a JSON array of
 * them. A fresh mapper is made on each call and skips unknown fields; absent fields keep their
 * defaults.
 */
package com.jetbrains.toolbox.datamodel

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue

object ThirdPartyLibraries {
    data class Library(
        val name: String = "",
        val url: String = "",
        val version: String = "",
        val license: License = License(),
    )

    data class License(val name: String = "", val url: String = "")
}

/** Reads a JSON array of [ThirdPartyLibraries.Library]. */
fun parseThirdPartyLibraries(text: String): List<ThirdPartyLibraries.Library> =
    jacksonObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES).readValue(text)
