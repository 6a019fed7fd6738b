// Stand-in for the host platform's rectangle given relative to a component.
package com.intellij.ui.awt

import java.awt.Component
import java.awt.Rectangle
import javax.swing.SwingUtilities

class RelativeRectangle(private val component: Component, private val rectangle: Rectangle = Rectangle(component.size)) {
  /** The rectangle in the coordinates of [target]. */
  fun getRectangleOn(target: Component): Rectangle = SwingUtilities.convertRectangle(component, rectangle, target)
}
