// Stand-in for the host platform's point given relative to a component.
package com.intellij.ui.awt

import java.awt.Component
import java.awt.Point
import javax.swing.SwingUtilities

class RelativePoint(val originalComponent: Component, val originalPoint: Point) {
  /** A point on the screen. */
  constructor(screenPoint: Point) : this(javax.swing.JPanel(), screenPoint)

  val component: Component get() = originalComponent
  val screenPoint: Point get() = Point(originalPoint).also { if (originalComponent.isShowing) SwingUtilities.convertPointToScreen(it, originalComponent) }
}
