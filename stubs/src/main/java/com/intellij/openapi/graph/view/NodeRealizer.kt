// Stand-in for the host's graph-library wrapper node realizer: a y.view node realizer's box.
package com.intellij.openapi.graph.view

import com.intellij.openapi.graph.layout.NodeLayout
import java.awt.geom.Rectangle2D

class NodeRealizer(val yRealizer: y.view.NodeRealizer) : NodeLayout {
  val x: Double get() = yRealizer.x
  val y: Double get() = yRealizer.y
  val width: Double get() = yRealizer.width
  val height: Double get() = yRealizer.height
  val boundingBox: Rectangle2D.Double get() = Rectangle2D.Double(x, y, width, height)

  override fun setLocation(x: Double, y: Double) = yRealizer.setLocation(x, y)

  /** The colours all realizers of the kind paint with. */
  object Statics {
    @JvmStatic var hotSpotColor: java.awt.Color = java.awt.Color.BLACK
  }
}
