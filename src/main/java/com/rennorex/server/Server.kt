package com.rennorex.server

class Server {

    /**
     * Uses a default PluginManager, starts the proxy and returns its loopback port.
     */
    fun run(): Int {
        val serverManager = ServerManager
            .BuildServer()
            .createServer()
            .build()

        serverManager.startServer()

        return serverManager.assignedPort
    }
}
