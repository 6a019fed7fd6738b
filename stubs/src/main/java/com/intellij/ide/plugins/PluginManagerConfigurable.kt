// Stand-in for the host platform's Plugins page of the Settings dialog: the plugin descriptors loaded.
package com.intellij.ide.plugins

import com.intellij.openapi.options.Configurable
import javax.swing.JComponent
import javax.swing.JList

class PluginManagerConfigurable : Configurable {
  override fun getDisplayName(): String = "Plugins"

  override fun createComponent(): JComponent =
    JList(javaClass.classLoader.getResources("META-INF/plugin.xml").toList().map { it.toString() }.toTypedArray())
}
