// Stand-in for the host's diagram actions' helpers: a notification shown at a point of the screen.
package com.intellij.diagram

import com.intellij.openapi.diagnostic.Logger
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.popup.AbstractPopup
import javax.swing.JLabel

object DiagramAction {
  /** Shows [message] in a popup at [point]; it is logged too, as there is no display without one. */
  @JvmStatic fun showNotification(message: String, point: RelativePoint) {
    Logger.getInstance(DiagramAction::class.java).warn(message)
    AbstractPopup(JLabel(message), null).show(point)
  }
}
