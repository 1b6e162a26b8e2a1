/*
 * Builds and controls a local PowerTunnel proxy on a free loopback port. BuildServer's
 * createServer picks the port, constructs the proxy and registers the listener of each
 * PluginManager plugin. build then returns the manager, whose startServer and stopServer toggle
 * it. Before createServer runs, server is null, so start and stop do nothing and assignedPort
 * stays -1.
 */
package com.rennorex.server

import android.util.Log
import io.github.krlvm.powertunnel.PowerTunnel
import io.github.krlvm.powertunnel.sdk.proxy.ProxyAddress
import io.github.krlvm.powertunnel.sdk.types.PowerTunnelPlatform
import java.net.ServerSocket

private const val TAG = "ServerStatus"

class ServerManager private constructor() {
    private var server: PowerTunnel? = null
    var assignedPort: Int = -1
        private set

    private fun createServer(pluginManager: PluginManager) {
        val port = getFreePort()
        assignedPort = port
        val address = ProxyAddress("127.0.0.1", port)

        Log.d(TAG, "🔌 Selected port: $port")
        server = PowerTunnel(
            address,
            PowerTunnelPlatform.ANDROID,
            null,
            true,
            false,
            null,
            null,
            null,
            null,
            null
        )

        // Plugins with a priority use the three-argument overload; plugins without one use the
        // overload that takes no priority.
        pluginManager.getPlugins().forEach { plugin ->
            if (plugin.priority != null) {
                server?.registerProxyListener(
                    plugin.plugin.pluginInfo,
                    plugin.plugin.listener,
                    plugin.priority
                )
            } else {
                server?.registerProxyListener(
                    plugin.plugin.pluginInfo,
                    plugin.plugin.listener
                )
            }
        }
    }

    fun startServer() {
        // Starting only when the proxy is not already running means a repeated call does nothing.
        if (server != null && !server!!.isRunning) {
            this.server!!.start()
        }
    }

    fun stopServer() {
        if (server != null && server!!.isRunning) {
            this.server!!.stop()
        }
    }

    private fun getFreePort(): Int {
        // Port 0 lets the OS choose a free port, and use closes the socket once its port number is
        // read.
        return ServerSocket(0).use { it.localPort }
    }

    class BuildServer {
        private val serverManager = ServerManager()

        fun createServer(
            pluginManager: PluginManager = PluginManager()
        ): BuildServer {
            serverManager.createServer(pluginManager)
            return this
        }

        fun build(): ServerManager = serverManager
    }
}
