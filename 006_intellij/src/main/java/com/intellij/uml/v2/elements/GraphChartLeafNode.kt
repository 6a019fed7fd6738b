package com.intellij.uml.v2.elements

import com.intellij.diagram.v2.elements.GraphChartHierarchyNode

/** A node of a chart's graph as a place in the chart's hierarchy. */
data class GraphChartLeafNode<N>(val node: N) : GraphChartHierarchyNode<N>

/**
 * A data class, so two leaves of equal nodes are equal.
 */
fun <N> N.asLeafNode(): GraphChartHierarchyNode<N> = GraphChartLeafNode(this)
