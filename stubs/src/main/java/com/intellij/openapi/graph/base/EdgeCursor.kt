// Stand-in for the host's graph-library wrapper edge cursor: walks a list of edges.
package com.intellij.openapi.graph.base

class EdgeCursor(private val edges: List<Edge>) {
  private var index = 0
  fun ok(): Boolean = index < edges.size
  fun edge(): Edge = edges[index]
  fun next() { index++ }
}
