// Stand-in for the host's graph-library wrapper canvas service: fits a popup to the graph it shows.
package com.intellij.openapi.graph.services

import com.intellij.openapi.graph.builder.GraphBuilder
import com.intellij.openapi.ui.popup.JBPopup
import java.awt.Dimension

class GraphCanvasLocationService private constructor() {
  /** Sizes the popup's content to the graph's bounding box plus a margin. */
  fun setBestPopupSizeForGraph(popup: JBPopup, builder: GraphBuilder<*, *>) {
    val box = builder.getGraph().yGraph.boundingBox
    popup.content.preferredSize = Dimension(box.width.toInt() + 40, box.height.toInt() + 40)
  }

  /** The size of the graph's bounding box. */
  fun calcGraphSize(builder: GraphBuilder<*, *>): Dimension = builder.getGraph().yGraph.boundingBox.let { Dimension(it.width, it.height) }

  companion object {
    private val instance = GraphCanvasLocationService()
    @JvmStatic fun getInstance(): GraphCanvasLocationService = instance
  }
}
