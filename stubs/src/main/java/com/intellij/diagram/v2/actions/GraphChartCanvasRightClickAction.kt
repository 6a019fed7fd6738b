// Stand-in for the host's action on a right click on the canvas of a graph chart.
package com.intellij.diagram.v2.actions

interface GraphChartCanvasRightClickAction<N, E>
