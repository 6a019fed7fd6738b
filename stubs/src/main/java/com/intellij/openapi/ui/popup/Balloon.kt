// Stand-in for the host platform's balloon: a small window with content next to a point.
package com.intellij.openapi.ui.popup

import com.intellij.ui.awt.RelativePoint
import java.awt.GraphicsEnvironment
import javax.swing.JComponent
import javax.swing.JWindow

class Balloon(val content: JComponent, val hideOnClickOutside: Boolean) {
  enum class Position { below, above, atLeft, atRight }

  private var window: JWindow? = null
  var isShown: Boolean = false
    private set

  /** Shows the balloon by [point] (no window on a headless machine). */
  fun show(point: RelativePoint, position: Position) {
    isShown = true
    if (GraphicsEnvironment.isHeadless()) return
    window = JWindow().apply { contentPane.add(content); pack(); location = point.screenPoint; isVisible = true }
  }

  fun hide() {
    isShown = false
    window?.dispose()
  }
}
