// Stand-in for the host platform's class loader of one plugin.
package com.intellij.ide.plugins.cl

import com.intellij.openapi.extensions.PluginId

interface PluginAwareClassLoader {
  val pluginId: PluginId
}
