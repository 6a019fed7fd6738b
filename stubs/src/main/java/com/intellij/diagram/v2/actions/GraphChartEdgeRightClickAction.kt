// Stand-in for the host's action on a right click on an edge of a graph chart.
package com.intellij.diagram.v2.actions

interface GraphChartEdgeRightClickAction<N, E>
