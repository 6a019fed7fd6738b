package com.intellij.uml.v2.handles

import com.intellij.diagram.v2.handles.GraphChartUpdateHandle
import com.intellij.util.graph.Network

/** Shows a new graph in the chart: the reload is debounced by the chart. */
internal class GraphChartUpdateHandleImpl<N, E>(private val myMainHandle: GraphChartHandleImpl<N, E>) : GraphChartUpdateHandle<N, E> {
  /**
   * Passed straight to the main handle; a null graph is passed on as is.
   */
  override fun reloadDataFromGraph(newGraph: Network<N, E>?) = myMainHandle.reloadDataFromGraph(newGraph)
}
