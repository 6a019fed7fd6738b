// Stand-in for the host's graph-library wrapper view: 001_y's Swing view of the wrapped graph.
package com.intellij.openapi.graph.view

import javax.swing.JComponent

class Graph2DView(val graph: Graph2D) {
  val yView = y.view.Graph2DView(graph.yGraph)

  init {
    graph.views.add(this)
  }

  fun getCanvasComponent(): JComponent = yView.canvasComponent

  fun updateView() = yView.repaint()

  /** Shows the scroll bars of the view's scroll pane only where the graph is larger than the view. */
  fun adjustScrollBarVisibility() = yView.revalidate()
}
