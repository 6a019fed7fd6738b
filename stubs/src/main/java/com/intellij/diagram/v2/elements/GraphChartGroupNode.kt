// Stand-in for the host's group of a graph chart's nodes, inside its parent group if any.
package com.intellij.diagram.v2.elements

interface GraphChartGroupNode<N> : GraphChartHierarchyNode<N> {
  val parent: GraphChartGroupNode<N>?
}
