package com.intellij.uml.utils

import com.intellij.diagram.DiagramBuilder
import com.intellij.diagram.util.DiagramSelectionService
import com.intellij.openapi.application.ApplicationManager
import java.awt.Dimension
import java.awt.Point

/** Where things are placed on a diagram's canvas. */
class DiagramCanvasLocationService {
  /**
   * Where a popup of [popupSize] (none when null) shows best for the diagram's selected node: centred under the node,
   * in the graph's coordinates; the canvas' origin when no single node is selected.
   */
  fun getBestPositionForSelectedNodePopupOnCanvas(popupSize: Dimension?, builder: DiagramBuilder): Point {
    // With no selection, or more than one node selected, the answer is the origin.
    val node = DiagramSelectionService.getInstance().getSingleSelectedNode(builder)?.let { builder.getNode(it) } ?: return Point(0, 0)
    val box = builder.graph.getRealizer(node).boundingBox
    // x is the node's centre minus half the popup width, floored at 0, and y is the node's bottom.
    // A centre of 100 with an 80-wide popup gives 60; a centre of 30 gives 0.
    return Point(maxOf(0, (box.centerX - (popupSize?.width ?: 0) / 2.0).toInt()), box.maxY.toInt())
  }

  companion object {
    @JvmStatic fun getInstance(): DiagramCanvasLocationService =
      ApplicationManager.getApplication().getService(DiagramCanvasLocationService::class.java)
  }
}
