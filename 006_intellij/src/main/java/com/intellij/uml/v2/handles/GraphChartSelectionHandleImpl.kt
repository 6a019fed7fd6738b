package com.intellij.uml.v2.handles

import com.intellij.diagram.v2.handles.GraphChartSelectionHandle
import com.intellij.uml.v2.GraphChartBuilderImpl

/** The selection of a chart: the chart's nodes selected in its diagram, once the diagram is made. */
internal class GraphChartSelectionHandleImpl<N, E>(private val myMainHandle: GraphChartHandleImpl<N, E>, chartBuilder: GraphChartBuilderImpl<N, E>) :
  GraphChartSelectionHandle<N, E> {
  /** Nothing is selected in a diagram just made. */
  internal fun initialize() {
    // Clears any selection left from building; the diagram handle and its graph must already exist
    // when this runs.
    myMainHandle.diagramHandle.graph.yGraph.unselectAll()
  }
}
