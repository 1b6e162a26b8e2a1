// Stand-in for PowerTunnel's SDK, which no registry reached here serves.
package io.github.krlvm.powertunnel.sdk.plugin

/**
 * Carries only an id; PowerTunnel's PluginInfo also has name, version and more.
 */
class PluginInfo(val id: String)
