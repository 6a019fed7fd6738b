package com.intellij.uml.v2.handles

import com.intellij.diagram.v2.elements.GraphChartGroupNode
import com.intellij.diagram.v2.elements.GraphChartHierarchyNode
import com.intellij.diagram.v2.handles.GraphChartHierarchyHandle

/** The hierarchy of a chart: a chart set up without groups has all its nodes at the top. */
internal class GraphChartHierarchyHandleImpl<N, E>(private val myMainHandle: GraphChartHandleImpl<N, E>) : GraphChartHierarchyHandle<N, E> {
  /**
   * No groups are kept, so this is always empty, and any group given has no nodes.
   */
  override fun getAllNodeGroups(): Collection<GraphChartGroupNode<N>> = emptyList()

  override fun getNodesInGroup(group: GraphChartGroupNode<N>): Collection<GraphChartHierarchyNode<N>> = emptyList()
}
