/*
 * Answers every edge-style request by passing the chart and edge straight to the style provider
 * given at construction; the painter keeps no state of its own, so its styles change whenever the
 * provider's answers do.
 */
package com.intellij.uml.v2.painting.edges

import com.intellij.diagram.v2.handles.GraphChartHandle
import com.intellij.diagram.v2.painting.GraphChartEdgePainter
import com.intellij.diagram.v2.painting.GraphChartPainterService

/** Paints each edge in the style its provider gives it. */
class GraphChartDefaultEdgePainterImpl<N, E>(private val myStyleProvider: GraphChartPainterService.EdgeStyleProvider<N, E>) : GraphChartEdgePainter<N, E> {
  override fun getEdgeStyle(chart: GraphChartHandle<N, E>, edge: E): GraphChartEdgePainter.EdgeStyle = myStyleProvider.getEdgeStyle(chart, edge)
}
