// Stand-in for the host's place in a graph chart's hierarchy: a node, or a group of nodes.
package com.intellij.diagram.v2.elements

interface GraphChartHierarchyNode<N>
