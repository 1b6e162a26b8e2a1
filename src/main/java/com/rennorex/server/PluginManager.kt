/*
 * Holds a fixed list of plugins, empty by default, and returns it unchanged.
 */
package com.rennorex.server

// The caller's plugins, which ServerManager registers on the server it creates.
class PluginManager(
    private val plugins: List<PluginPocket> = emptyList()
) {
    fun getPlugins(): List<PluginPocket> = plugins
}
