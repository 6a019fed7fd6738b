// Stand-in for the host platform's "got it" tooltip: an HTML text with links and a header, shown in a balloon.
package com.intellij.ui

import com.intellij.openapi.Disposable
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.BalloonBuilder
import javax.swing.JEditorPane
import javax.swing.event.HyperlinkEvent

class GotItComponentBuilder(textSupplier: GotItTextBuilder.() -> String) {
  private val textBuilder = GotItTextBuilder()
  private val text = textBuilder.textSupplier()
  private var header = ""
  private var showButton = true

  fun withHeader(header: String): GotItComponentBuilder = also { this.header = header }
  /**
   * Only stored in this stub: no button is drawn, while the platform's tooltip shows a "Got it"
   * button unless this turns it off.
   */
  fun showButton(show: Boolean): GotItComponentBuilder = also { showButton = show }

  fun build(parentDisposable: Disposable, additionalSettings: BalloonBuilder.() -> Unit): Balloon {
    val pane = JEditorPane("text/html", "<html><b>$header</b><br>$text</html>").apply { isEditable = false }
    val builder = BalloonBuilder(pane).apply(additionalSettings)
    val balloon = builder.createBalloon()
    pane.addHyperlinkListener { e ->
      if (e.eventType != HyperlinkEvent.EventType.ACTIVATED) return@addHyperlinkListener
      textBuilder.links[e.description.toInt()].second()
      if (builder.hideOnLinkClick) balloon.hide()
    }
    return balloon
  }
}
