// Stand-in for PowerTunnel, which no registry reached here serves: a LittleProxy HTTP proxy.
package io.github.krlvm.powertunnel

import io.github.krlvm.powertunnel.sdk.plugin.PluginInfo
import io.github.krlvm.powertunnel.sdk.proxy.ProxyAddress
import io.github.krlvm.powertunnel.sdk.proxy.ProxyListener
import io.github.krlvm.powertunnel.sdk.types.PowerTunnelPlatform
import io.netty.handler.codec.http.HttpRequest
import java.net.*
import org.littleshoot.proxy.*
import org.littleshoot.proxy.impl.DefaultHttpProxyServer

/**
 * Only the address is used; the platform and options are accepted and ignored, unlike PowerTunnel,
 * which configures its server from them.
 */
class PowerTunnel(
    private val address: ProxyAddress,
    platform: PowerTunnelPlatform,
    option1: Any?, flag1: Boolean, flag2: Boolean,
    option2: Any?, option3: Any?, option4: Any?, option5: Any?, option6: Any?
) {
    private val listeners = mutableListOf<Pair<Int, ProxyListener>>()
    private var server: HttpProxyServer? = null

    val isRunning get() = server != null

    fun registerProxyListener(info: PluginInfo, listener: ProxyListener, priority: Int = 0) {
        listeners += priority to listener
        listeners.sortByDescending { it.first }
    }

    fun start() {
        server = DefaultHttpProxyServer.bootstrap()
            .withAddress(InetSocketAddress(address.host, address.port))
            .withFiltersSource(object : HttpFiltersSourceAdapter() {
                override fun filterRequest(request: HttpRequest): HttpFilters {
                    listeners.forEach { it.second.onClientToProxyRequest(request) }
                    return object : HttpFiltersAdapter(request) {
                        // LittleProxy's own lookup calls a Guava method that the current Guava lacks.
                        override fun proxyToServerResolutionStarted(hostAndPort: String): InetSocketAddress {
                            val uri = URI("http://$hostAndPort")
                            return InetSocketAddress(uri.host, if (uri.port < 0) 80 else uri.port)
                        }
                    }
                }
            })
            .start()
    }

    fun stop() {
        server?.stop()
        server = null
    }
}
