// Stand-in for the host's edge of a graph chart that stands for the edges between two collapsed groups.
package com.intellij.diagram.v2.elements

interface GraphChartCollapsedEdge<E> {
  val edges: Collection<E>
}
