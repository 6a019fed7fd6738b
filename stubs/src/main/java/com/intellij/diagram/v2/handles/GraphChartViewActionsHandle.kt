// Stand-in for the host's view-actions handle of a graph chart.
package com.intellij.diagram.v2.handles

interface GraphChartViewActionsHandle<N, E>
