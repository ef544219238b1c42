/*
 * Pairs an application id with a channel id; Storage keeps the order of installed tools as a list
 * of these.
 */
package com.jetbrains.toolbox.datamodel

data class ApplicationIdAndChannel(val applicationId: String = "", val channelId: String = "")
