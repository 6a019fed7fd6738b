// Stand-in for the host's action that creates a node of a graph chart.
package com.intellij.diagram.v2.actions

interface GraphChartCreateNewNodeAction<N, E>
