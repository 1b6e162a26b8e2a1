/*
 * Tests the server wrappers end to end by sending real HTTP requests through each proxy to a local
 * origin that always answers "ok". A reply of "ok" proves the proxy forwarded the request. Plugin
 * listeners append their ids to a shared list, so the order of that list shows the order the
 * priorities produced.
 */
package com.rennorex.server

import android.webkit.WebView
import com.sun.net.httpserver.HttpServer
import io.github.krlvm.powertunnel.sdk.plugin.PluginInfo
import io.github.krlvm.powertunnel.sdk.proxy.ProxyListener
import java.net.*
import java.util.Vector
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ServerTest {
    /**
     * Port 0 picks a free port. JUnit creates the class anew for each test, so each test gets its
     * own origin, which is stopped afterwards.
     */
    private val origin = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // The length 2 matches the two bytes of "ok".
        createContext("/") { it.sendResponseHeaders(200, 2); it.responseBody.use { body -> body.write("ok".toByteArray()) } }
        start()
    }

    @After
    fun stopOrigin() = origin.stop(0)

    private fun fetch(proxyPort: Int) = URL("http://127.0.0.1:${origin.address.port}/")
        .openConnection(Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", proxyPort)))
        .getInputStream().reader().readText()

    /**
     * Each client request the proxy sees adds this plugin's id to seen.
     */
    private fun plugin(id: String, seen: MutableList<String>) = object : PluginInterface {
        override val listener = ProxyListener { seen += id }
        override val pluginInfo = PluginInfo(id)
    }

    @Test
    fun runStartsAProxyThatReachesTheOrigin() {
        assertEquals("ok", fetch(Server().run()))
    }

    @Test
    fun createServerRegistersEachListenerByPriority() {
        // Vector is synchronized, because listeners run on the proxy's threads, not on the test
        // thread.
        val seen = Vector<String>()
        // The second plugin has priority 5 and the first keeps PluginPocket's default.
        val pockets = listOf(PluginPocket(plugin("default", seen)), PluginPocket(plugin("high", seen), 5))
        val manager = ServerManager.BuildServer().createServer(PluginManager(pockets)).build()
        manager.startServer()
        assertEquals("ok", fetch(manager.assignedPort))
        // A single request fires each listener once, and the higher priority fires first.
        assertEquals(listOf("high", "default"), seen)
        manager.stopServer()
    }

    @Test
    fun startAndStopActOnlyOnACreatedServerInTheRightState() {
        val manager = ServerManager.BuildServer().createServer().build()
        manager.startServer()
        // A second start on a running server must neither fail nor change the port.
        manager.startServer()
        assertEquals("ok", fetch(manager.assignedPort))
        manager.stopServer()
        manager.stopServer()
        // After stopping, the port must refuse connections.
        assertThrows(ConnectException::class.java) { Socket("127.0.0.1", manager.assignedPort) }

        // Built without createServer, start and stop do nothing and the port stays -1.
        val notCreated = ServerManager.BuildServer().build()
        notCreated.startServer()
        notCreated.stopServer()
        assertEquals(-1, notCreated.assignedPort)
    }

    @Test
    fun proxifyWarnsWhenProxyOverrideIsNotSupported() {
        Proxify(WebView(RuntimeEnvironment.getApplication()), "127.0.0.1", 8080)
        // The test expects exactly one log entry under this tag.
        assertEquals("❌ PROXY_OVERRIDE not supported", ShadowLog.getLogsForTag("Proxify").single().msg)
    }
}
