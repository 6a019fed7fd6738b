// Stand-in for the host's layouters of graph charts: 001_y's layouters by the host's names.
package com.intellij.diagram.v2.layout

import com.intellij.openapi.graph.layout.Layouter
import com.intellij.openapi.graph.services.GraphLayoutService

class GraphChartLayoutService private constructor() {
  /** Layers by breadth-first search from the sources, grouped: 001_y's hierarchic layouter. */
  val hierarchicGroupBfsLayeredLayouter: Layouter get() = GraphLayoutService.getInstance().hierarchicLayouter

  companion object {
    private val instance = GraphChartLayoutService()
    @JvmStatic fun getInstance(): GraphChartLayoutService = instance
  }
}
