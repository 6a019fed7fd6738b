// Stand-in for the host's handle of a shown graph chart.
package com.intellij.diagram.v2.handles

interface GraphChartHandle<N, E>
