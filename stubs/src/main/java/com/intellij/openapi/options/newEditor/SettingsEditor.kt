// Stand-in for the host platform's settings dialog content: it shows the page selected.
package com.intellij.openapi.options.newEditor

import com.intellij.openapi.options.Configurable
import java.awt.BorderLayout
import javax.swing.JPanel

class SettingsEditor : JPanel(BorderLayout()) {
  var selected: Configurable? = null
    private set

  fun select(configurable: Configurable) {
    selected = configurable
    removeAll()
    configurable.createComponent()?.let { add(it) }
    revalidate()
  }
}
