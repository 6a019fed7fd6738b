// Stand-in for the host's graph-library wrapper edge: an edge of a y.base graph, seen through its Graph2D.
package com.intellij.openapi.graph.base

import com.intellij.openapi.graph.view.Graph2D

class Edge internal constructor(val graph: Graph2D, val yEdge: y.base.Edge) {
  fun source(): Node = graph.wrap(yEdge.source())
  fun target(): Node = graph.wrap(yEdge.target())
}
