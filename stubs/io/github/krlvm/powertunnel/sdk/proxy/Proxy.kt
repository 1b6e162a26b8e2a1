// Stand-in for PowerTunnel's SDK, which no registry reached here serves.
package io.github.krlvm.powertunnel.sdk.proxy

import io.netty.handler.codec.http.HttpRequest

class ProxyAddress(val host: String, val port: Int)

// The proxy calls it with each client request before forwarding it.
fun interface ProxyListener {
    /**
     * The SDK's version takes a ProxyRequest instead.
     */
    fun onClientToProxyRequest(request: HttpRequest)
}
