// Stand-in for the host's update handle of a graph chart: shows a new graph, keeping the layout of what stays.
package com.intellij.diagram.v2.handles

import com.intellij.util.graph.Network

interface GraphChartUpdateHandle<N, E> {
  fun reloadDataFromGraph(newGraph: Network<N, E>?)
}
