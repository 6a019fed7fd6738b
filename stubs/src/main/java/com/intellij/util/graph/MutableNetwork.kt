// Stand-in for the host platform's graph that can be changed: nodes and edges added and removed.
package com.intellij.util.graph

interface MutableNetwork<N, E> : Network<N, E> {
  fun addNode(node: N): Boolean
  fun addEdge(nodeU: N, nodeV: N, edge: E): Boolean
  fun removeNode(node: N): Boolean
  fun removeEdge(edge: E): Boolean
}
