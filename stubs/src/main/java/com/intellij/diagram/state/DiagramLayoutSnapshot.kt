// Stand-in for the host's snapshot of a diagram's layout: where each node stood, by its identity.
package com.intellij.diagram.state

import com.intellij.diagram.DiagramBuilder

class DiagramLayoutSnapshot(private val locations: Map<DiagramNodeIdentity, Pair<Double, Double>>) {
  /** Puts back the nodes of [builder] that the snapshot knows where they stood. */
  fun restore(builder: DiagramBuilder) {
    for (node in builder.nodeObjects) {
      val (x, y) = locations[DiagramNodeIdentity.of(node)] ?: continue
      builder.getNode(node)?.let { builder.graph.getRealizer(it).setLocation(x, y) }
    }
  }

  class Factory private constructor() {
    fun makeSnapshot(builder: DiagramBuilder): DiagramLayoutSnapshot = DiagramLayoutSnapshot(builder.nodeObjects.mapNotNull { node ->
      builder.getNode(node)?.let { DiagramNodeIdentity.of(node) to builder.graph.getRealizer(it).let { r -> r.x to r.y } }
    }.toMap())

    companion object {
      private val instance = Factory()
      @JvmStatic fun getInstance(): Factory = instance
    }
  }
}
