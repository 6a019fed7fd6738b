// Stand-in for the host's tooltips of a graph chart's nodes.
package com.intellij.diagram.v2.painting

import com.intellij.diagram.v2.handles.GraphChartHandle
import com.intellij.openapi.util.text.HtmlChunk

fun interface GraphChartTooltipProvider<N, E> {
  fun getNodeTooltip(chart: GraphChartHandle<N, E>, node: N): HtmlChunk?
}
