// Stand-in for the host's handler of what is dropped onto a graph chart.
package com.intellij.diagram.v2.actions

interface GraphChartDragAndDropHandler<N, E>
