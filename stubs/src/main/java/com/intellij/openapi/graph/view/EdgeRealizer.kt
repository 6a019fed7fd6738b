// Stand-in for the host's graph-library wrapper edge realizer: a y.view edge realizer's bends, with arrows and a line type.
package com.intellij.openapi.graph.view

import com.intellij.openapi.graph.geom.YPoint

class EdgeRealizer(val yRealizer: y.view.EdgeRealizer) {
  var sourceArrow: Arrow = Arrow.NONE
  var targetArrow: Arrow = Arrow.STANDARD
  var lineType: LineType = LineType.LINE_1
  var lineColor: java.awt.Color
    get() = yRealizer.lineColor
    set(value) { yRealizer.lineColor = value }

  fun pointCount(): Int = yRealizer.pointCount()
  fun getPoint(index: Int): YPoint = yRealizer.getPoint(index).let { YPoint(it.x, it.y) }

  /** The colours all realizers of the kind paint with. */
  object Statics {
    @JvmStatic var selectionColor: java.awt.Color = java.awt.Color.BLACK
    @JvmStatic var highlightedBendColor: java.awt.Color = java.awt.Color.BLACK
  }
}
