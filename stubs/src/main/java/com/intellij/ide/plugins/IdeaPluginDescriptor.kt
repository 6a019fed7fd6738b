// Stand-in for the host platform's descriptor of a loaded plugin: its id and whether it is enabled.
package com.intellij.ide.plugins

import com.intellij.openapi.extensions.PluginId

class IdeaPluginDescriptor(val pluginId: PluginId, val isEnabled: Boolean)
