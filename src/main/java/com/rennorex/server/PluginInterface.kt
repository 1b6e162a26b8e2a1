/*
 * Declares what a plugin supplies: a proxy listener and its plugin info.
 */
package com.rennorex.server

import io.github.krlvm.powertunnel.sdk.plugin.PluginInfo
import io.github.krlvm.powertunnel.sdk.proxy.ProxyListener

// Interface for plugins
interface PluginInterface {
    val listener: ProxyListener
    val pluginInfo: PluginInfo
}
