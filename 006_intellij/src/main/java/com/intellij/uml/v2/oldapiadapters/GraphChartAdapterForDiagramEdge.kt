/*
 * Shows a chart's edge as a diagram edge. The relationship holds a function that asks the chart's
 * edge painter for this edge's style, and it converts that style's arrows and line type into the
 * graph library's own values.
 */
package com.intellij.uml.v2.oldapiadapters

import com.intellij.diagram.DiagramEdgeBase
import com.intellij.diagram.DiagramRelationshipInfo
import com.intellij.diagram.v2.painting.GraphChartEdgePainter
import com.intellij.openapi.graph.view.Arrow
import com.intellij.openapi.graph.view.LineType

/** A chart's edge as a diagram edge, whose relationship is drawn in the style the chart's edge painter gives it. */
class GraphChartAdapterForDiagramEdge<N, E>(
  private val myEdge: E,
  source: GraphChartAdapterForDiagramNode<N, E>,
  target: GraphChartAdapterForDiagramNode<N, E>,
  private val myDataModel: GraphChartAdapterForDiagramDataModel<N, E>,
) : DiagramEdgeBase<Any>(source, target, StyleRelationship { myDataModel.chart.asViewHandle().edgePainter.getEdgeStyle(myDataModel.chart, myEdge) }) {

  // The style is a function rather than a value, so each getter asks the painter again and always
  // reports the style it gives now.
  private class StyleRelationship(private val style: () -> GraphChartEdgePainter.EdgeStyle) : DiagramRelationshipInfo {
    /**
     * A missing arrow and NONE both give Arrow.NONE; for example, a style with a null sourceArrow
     * draws no start arrow.
     */
    private fun arrow(arrow: GraphChartEdgePainter.EdgeArrow?): Arrow = when (arrow?.type) {
      null, GraphChartEdgePainter.EdgeArrowType.NONE -> Arrow.NONE
      GraphChartEdgePainter.EdgeArrowType.STANDARD -> Arrow.STANDARD
      GraphChartEdgePainter.EdgeArrowType.DELTA -> Arrow.DELTA
      GraphChartEdgePainter.EdgeArrowType.WHITE_DELTA -> Arrow.WHITE_DELTA
      GraphChartEdgePainter.EdgeArrowType.DIAMOND -> Arrow.DIAMOND
      GraphChartEdgePainter.EdgeArrowType.WHITE_DIAMOND -> Arrow.WHITE_DIAMOND
    }

    override fun getStartArrow(): Arrow = arrow(style().sourceArrow)
    override fun getEndArrow(): Arrow = arrow(style().targetArrow)
    /**
     * Every line type maps to the first variant of the matching graph line type, for example
     * DASHED to DASHED_1; all values are covered, so the when needs no else.
     */
    override fun getLineType(): LineType = when (style().lineType) {
      GraphChartEdgePainter.EdgeLineType.SOLID -> LineType.LINE_1
      GraphChartEdgePainter.EdgeLineType.DASHED -> LineType.DASHED_1
      GraphChartEdgePainter.EdgeLineType.DOTTED -> LineType.DOTTED_1
      GraphChartEdgePainter.EdgeLineType.DASHED_DOTTED -> LineType.DASHED_DOTTED_1
    }
  }
}
