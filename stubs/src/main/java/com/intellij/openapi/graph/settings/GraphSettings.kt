// Stand-in for the host's graph-library wrapper view settings: the layouter, orientation and edge shape a graph uses.
package com.intellij.openapi.graph.settings

import com.intellij.openapi.graph.GraphLayoutOrientation
import com.intellij.openapi.graph.layout.Layouter
import com.intellij.openapi.graph.services.GraphEdgeRealizerService
import com.intellij.openapi.graph.services.GraphLayoutService

class GraphSettings {
  var currentLayouter: Layouter = GraphLayoutService.getInstance().hierarchicLayouter
  var currentLayoutOrientation: GraphLayoutOrientation = GraphLayoutOrientation.TOP_TO_BOTTOM
  var currentEdgeRealizerProvider: GraphEdgeRealizerService.EdgeRealizerProvider = GraphEdgeRealizerService.getInstance().straightPolylineEdgeRealizerProvider
}
