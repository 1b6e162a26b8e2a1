/*
 * Pairs a plugin with an optional priority used at registration.
 */
package com.rennorex.server

data class PluginPocket(
    val plugin: PluginInterface,
    val priority: Int? = null
)
