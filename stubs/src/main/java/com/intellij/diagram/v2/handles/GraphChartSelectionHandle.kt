// Stand-in for the host's selection handle of a graph chart.
package com.intellij.diagram.v2.handles

interface GraphChartSelectionHandle<N, E>
