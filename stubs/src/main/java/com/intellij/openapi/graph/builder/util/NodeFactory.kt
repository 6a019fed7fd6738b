// Stand-in for the host's graph-library wrapper node factory: adds the node being dragged onto a builder's graph.
package com.intellij.openapi.graph.builder.util

import com.intellij.openapi.graph.base.Node
import com.intellij.openapi.graph.builder.GraphBuilder
import java.awt.Point

class NodeFactory private constructor() {
  /** A new graph node for [nodeObject]'s drag image, at [point]; null without an object. */
  fun <N> createDraggedNode(builder: GraphBuilder<N, *>, nodeObject: N?, nodeName: String?, point: Point): Node? {
    if (nodeObject == null) return null
    return builder.getGraph().createNode().also {
      builder.getGraph().yGraph.setSize(it.yNode, 20.0 + 7 * (nodeName ?: nodeObject.toString()).length, 30.0)
      builder.getGraph().yGraph.setLocation(it.yNode, point.x.toDouble(), point.y.toDouble())
    }
  }

  companion object {
    private val instance = NodeFactory()
    @JvmStatic fun getInstance(): NodeFactory = instance
  }
}
