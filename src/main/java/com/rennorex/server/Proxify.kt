/*
 * Routes WebView traffic through a proxy by setting an androidx ProxyController override when the
 * device supports it, and otherwise only logs a warning.
 */
package com.rennorex.server

import android.util.Log
import android.webkit.WebView
import androidx.webkit.ProxyConfig
import androidx.webkit.ProxyController
import androidx.webkit.WebViewFeature

class Proxify(
    webView: WebView,
    host: String,
    port: Int
) {
    init {
        if (WebViewFeature.isFeatureSupported(WebViewFeature.PROXY_OVERRIDE)) {
            val proxyUrl = "$host:$port"
            val proxyConfig = ProxyConfig.Builder()
                .addProxyRule(proxyUrl)
                .build()

            ProxyController.getInstance()
                .setProxyOverride(proxyConfig, {
                    // Runs the listener on the calling thread
                    it.run()
                }, {
                    Log.d("Proxify", "✅ Proxy applied: $proxyUrl")
                })
        } else {
            Log.w("Proxify", "❌ PROXY_OVERRIDE not supported")
        }
    }
}
