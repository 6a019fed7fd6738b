// Stand-in for the host's graph-library wrapper node: a node of a y.base graph, seen through its Graph2D.
package com.intellij.openapi.graph.base

import com.intellij.openapi.graph.view.Graph2D

class Node internal constructor(val graph: Graph2D, val yNode: y.base.Node) {
  /** The edges at this node, in the graph's order. */
  fun edges(): EdgeCursor = EdgeCursor(yNode.edges().let { c -> generateSequence { if (c.ok()) c.edge().also { c.next() } else null }.map(graph::wrap).toList() })
}
