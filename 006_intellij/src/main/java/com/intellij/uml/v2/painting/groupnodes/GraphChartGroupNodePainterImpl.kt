/*
 * Answers every group-node style request by passing the chart and group straight to the style
 * provider given at construction; the painter holds no state and adds nothing to the provider's
 * answer.
 */
package com.intellij.uml.v2.painting.groupnodes

import com.intellij.diagram.v2.elements.GraphChartGroupNode
import com.intellij.diagram.v2.handles.GraphChartHandle
import com.intellij.diagram.v2.painting.GraphChartGroupNodePainter
import com.intellij.diagram.v2.painting.GraphChartPainterService

/** Paints each group in the style its provider gives it. */
class GraphChartGroupNodePainterImpl<N, E>(private val myStyleProvider: GraphChartPainterService.GroupNodeStyleProvider<N, E>) : GraphChartGroupNodePainter<N, E> {
  override fun getGroupNodeStyle(chart: GraphChartHandle<N, E>, groupNode: GraphChartGroupNode<N>): GraphChartGroupNodePainter.GroupNodeStyle =
    myStyleProvider.getGroupNodeStyle(chart, groupNode)
}
