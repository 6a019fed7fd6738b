// Stand-in for the host's listener of a graph chart's disposal.
package com.intellij.diagram.v2.listeners

import com.intellij.diagram.v2.handles.GraphChartHandle
import java.util.EventListener

fun interface GraphChartDisposeListener<N, E> : EventListener {
  fun onDispose(event: GraphChartDisposeEvent<N, E>)

  interface GraphChartDisposeEvent<N, E> {
    val chart: GraphChartHandle<N, E>
  }
}
