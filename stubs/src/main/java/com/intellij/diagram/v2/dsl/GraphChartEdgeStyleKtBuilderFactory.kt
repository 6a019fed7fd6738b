// Stand-in for the host's Kotlin builder of edge styles: edgeStyle { lineColorKey = ...; sourceArrow = arrow(...) }.
package com.intellij.diagram.v2.dsl

import com.intellij.diagram.v2.painting.GraphChartEdgePainter.EdgeArrow
import com.intellij.diagram.v2.painting.GraphChartEdgePainter.EdgeArrowType
import com.intellij.diagram.v2.painting.GraphChartEdgePainter.EdgeLineType
import com.intellij.diagram.v2.painting.GraphChartEdgePainter.EdgeStyle
import com.intellij.diagram.v2.painting.GraphChartPainterService
import com.intellij.openapi.editor.colors.ColorKey

interface GraphChartEdgeStyleKtBuilderFactory {
  /** What an edge style is set up with. */
  interface EdgeStyleKtBuilder {
    var lineColorKey: ColorKey?
    var lineWidth: Int
    var lineType: EdgeLineType
    var sourceArrow: EdgeArrow?
    var targetArrow: EdgeArrow?
    fun arrow(type: EdgeArrowType): EdgeArrow = EdgeArrow(type)
  }

  fun edgeStyle(init: EdgeStyleKtBuilder.() -> Unit): EdgeStyle

  /** A style as [base], changed by [init]. */
  fun copy(base: EdgeStyle, init: EdgeStyleKtBuilder.() -> Unit): EdgeStyle

  companion object {
    val instance: GraphChartEdgeStyleKtBuilderFactory get() = GraphChartPainterService.getInstance().ktEdgeStyleFactory
  }
}
