// Stand-in for the host platform's link to a web page: a flat button that opens its address in the desktop's browser.
package com.intellij.ui.components

import java.awt.Desktop
import java.net.URI
import javax.swing.JButton

class BrowserLink(text: String, val url: String) : JButton(text) {
  init {
    isBorderPainted = false
    isContentAreaFilled = false
    addActionListener { if (Desktop.isDesktopSupported()) Desktop.getDesktop().browse(URI(url)) }
  }
}
