// Stand-in for the host's listener of what a user removes from a graph chart: nodes, edges, groups.
package com.intellij.diagram.v2.listeners

import com.intellij.diagram.v2.elements.GraphChartGroupNode
import com.intellij.diagram.v2.handles.GraphChartHandle
import java.util.EventListener

interface GraphChartRemoveListener<N, E> : EventListener {
  fun onNodesRemoved(event: GraphChartRemoveNodesEvent<N, E>) {}
  fun onEdgesRemoved(event: GraphChartRemoveEdgesEvent<N, E>) {}
  fun onGroupNodesRemoved(event: GraphChartRemoveGroupNodesEvent<N, E>) {}

  interface GraphChartRemoveNodesEvent<N, E> {
    val chart: GraphChartHandle<N, E>
    val nodes: Set<N>
  }

  interface GraphChartRemoveEdgesEvent<N, E> {
    val chart: GraphChartHandle<N, E>
    val edges: Set<E>
  }

  interface GraphChartRemoveGroupNodesEvent<N, E> {
    val chart: GraphChartHandle<N, E>
    val groupNodes: Set<GraphChartGroupNode<N>>
  }
}
