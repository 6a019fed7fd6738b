// Stand-in for the host's action on a right click on a node of a graph chart.
package com.intellij.diagram.v2.actions

interface GraphChartNodeRightClickAction<N, E>
