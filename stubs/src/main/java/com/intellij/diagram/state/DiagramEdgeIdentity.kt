// Stand-in for the host's identity of a diagram edge: its ends' identities and its relationship.
package com.intellij.diagram.state

import com.intellij.diagram.DiagramEdge
import com.intellij.diagram.DiagramRelationshipInfo
import com.intellij.openapi.graph.builder.GraphIdentifiable

data class DiagramEdgeIdentity(val source: DiagramNodeIdentity, val target: DiagramNodeIdentity, val relationship: DiagramRelationshipInfo?) :
  GraphIdentifiable.Edge.Identity {
  companion object {
    @JvmStatic fun of(edge: DiagramEdge<*>): DiagramEdgeIdentity =
      DiagramEdgeIdentity(DiagramNodeIdentity.of(edge.source), DiagramNodeIdentity.of(edge.target), edge.relationship)
  }
}
