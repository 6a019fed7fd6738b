// Stand-in for the host's graph-library wrapper data model: the nodes and edges a graph builder shows.
package com.intellij.openapi.graph.builder

abstract class GraphDataModel<N, E> {
  abstract fun getNodes(): Collection<N>
  abstract fun getEdges(): Collection<E>
  abstract fun getSourceNode(edge: E): N
  abstract fun getTargetNode(edge: E): N
  open fun getGroup(node: N): NodeGroupDescriptor? = null
}
