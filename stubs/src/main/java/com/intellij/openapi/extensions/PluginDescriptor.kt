// Stand-in for the host platform's description of a loaded plugin.
package com.intellij.openapi.extensions

interface PluginDescriptor {
  val pluginId: PluginId?
}
