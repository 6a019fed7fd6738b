// Stand-in for the host's diagram selection service: the nodes selected in a diagram's graph.
package com.intellij.diagram.util

import com.intellij.diagram.DiagramBuilder
import com.intellij.diagram.DiagramNode

class DiagramSelectionService private constructor() {
  /** The one selected node of [builder]'s diagram; null when none or several are selected. */
  fun getSingleSelectedNode(builder: DiagramBuilder): DiagramNode<*>? {
    val selected = builder.graph.yGraph.selectedNodes()
    if (selected.size() != 1) return null
    return builder.getNodeObject(builder.graph.wrap(selected.node()))
  }

  companion object {
    private val instance = DiagramSelectionService()
    @JvmStatic fun getInstance(): DiagramSelectionService = instance
  }
}
