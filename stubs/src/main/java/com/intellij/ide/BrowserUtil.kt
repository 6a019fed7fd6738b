// Stand-in for the host platform's browser launcher: opens a URL in the desktop's browser, where there is one.
package com.intellij.ide

import java.awt.Desktop
import java.net.URI

object BrowserUtil {
  @JvmStatic fun browse(url: String) {
    // Does nothing without desktop browsing, where the platform tries other launchers.
    if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) Desktop.getDesktop().browse(URI(url))
  }
}
