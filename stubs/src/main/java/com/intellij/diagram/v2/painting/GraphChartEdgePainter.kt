// Stand-in for the host's painter of a graph chart's edges: the style of each edge (colour, width, line, arrows).
package com.intellij.diagram.v2.painting

import com.intellij.diagram.v2.handles.GraphChartHandle
import com.intellij.openapi.editor.colors.ColorKey

interface GraphChartEdgePainter<N, E> {
  fun getEdgeStyle(chart: GraphChartHandle<N, E>, edge: E): EdgeStyle

  enum class EdgeLineType { SOLID, DASHED, DOTTED, DASHED_DOTTED }

  enum class EdgeArrowType { NONE, STANDARD, DELTA, WHITE_DELTA, DIAMOND, WHITE_DIAMOND }

  /** An arrow head of a type, in a colour if it has its own. */
  data class EdgeArrow(val type: EdgeArrowType, val colorKey: ColorKey? = null)

  interface EdgeStyle {
    val lineColorKey: ColorKey?
    val lineWidth: Int
    val lineType: EdgeLineType
    val sourceArrow: EdgeArrow?
    val targetArrow: EdgeArrow?

    interface Builder {
      fun setLineColorKey(key: ColorKey?): Builder
      fun setLineWidth(width: Int): Builder
      fun setLineType(type: EdgeLineType): Builder
      fun setSourceArrow(arrow: EdgeArrow?): Builder
      fun setTargetArrow(arrow: EdgeArrow?): Builder
      fun build(): EdgeStyle
    }
  }
}
