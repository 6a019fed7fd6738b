// Stand-in for the host's toolbar action of a graph chart; a toggle keeps its state.
package com.intellij.diagram.v2.actions

import com.intellij.diagram.v2.handles.GraphChartHandle
import com.intellij.openapi.actionSystem.Presentation

interface GraphChartToolbarAction<N, E> {
  fun setupTemplatePresentation(presentation: Presentation, chart: GraphChartHandle<N, E>)

  interface GraphChartToolbarToggleAction<N, E> : GraphChartToolbarAction<N, E> {
    fun isSelected(): Boolean
    fun onToggle(chart: GraphChartHandle<N, E>, newState: Boolean)
  }
}
