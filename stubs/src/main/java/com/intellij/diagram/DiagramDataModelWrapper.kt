// Stand-in for the host's graph data model over a diagram data model: its nodes and edges, and each edge's ends.
package com.intellij.diagram

import com.intellij.openapi.graph.builder.GraphDataModel

class DiagramDataModelWrapper(val model: DiagramDataModel<*>) : GraphDataModel<DiagramNode<*>, DiagramEdge<*>>() {
  override fun getNodes(): Collection<DiagramNode<*>> = model.nodes
  override fun getEdges(): Collection<DiagramEdge<*>> = model.edges
  override fun getSourceNode(edge: DiagramEdge<*>): DiagramNode<*> = edge.source
  override fun getTargetNode(edge: DiagramEdge<*>): DiagramNode<*> = edge.target
}
