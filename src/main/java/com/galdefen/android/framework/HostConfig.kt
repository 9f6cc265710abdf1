package com.galdefen.android.framework

/**
 * The app's server addresses and client secret, read by [HostConfigManager] from its setting.
 */
data class HostConfig(
    val httpHost: String,
    val appHost: String,
    val clientSecret: String,
    val positionUrl: String,
    val wordHost: String,
    val recordUrl: String
)
