// Stand-in for the host platform's handler of a link clicked in a text cell.
package com.intellij.ui.dsl.builder

import java.awt.Desktop
import javax.swing.event.HyperlinkEvent

fun interface HyperlinkEventAction {
  fun hyperlinkActivated(e: HyperlinkEvent)

  companion object {
    /** Opens the link's address in the desktop's browser. */
    @JvmField val HTML_HYPERLINK_INSTANCE: HyperlinkEventAction = HyperlinkEventAction { e ->
      val url = e.url ?: return@HyperlinkEventAction
      if (Desktop.isDesktopSupported()) Desktop.getDesktop().browse(url.toURI())
    }
  }
}
