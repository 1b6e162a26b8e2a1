package com.rennorex.server

class Server {
    lateinit var serverManager: ServerManager
        private set

    /**
     * Uses a default PluginManager, starts the proxy and returns its loopback port;
     * serverManager stops it.
     */
    fun run(): Int {
        serverManager = ServerManager
            .BuildServer()
            .createServer()
            .build()

        serverManager.startServer()

        return serverManager.assignedPort
    }
}
