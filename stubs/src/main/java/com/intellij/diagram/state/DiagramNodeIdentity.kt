// Stand-in for the host's identity of a diagram node: the element it stands for, kept across rebuilds of the graph.
package com.intellij.diagram.state

import com.intellij.diagram.DiagramNode
import com.intellij.openapi.graph.builder.GraphIdentifiable

data class DiagramNodeIdentity(val element: Any?) : GraphIdentifiable.Node.Identity {
  companion object {
    @JvmStatic fun of(node: DiagramNode<*>): DiagramNodeIdentity = DiagramNodeIdentity(node.identifyingElement)
  }
}
