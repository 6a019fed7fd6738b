package com.intellij.uml.v2.oldapiadapters

import com.intellij.diagram.v2.elements.GraphChartGroupNode
import com.intellij.openapi.graph.builder.NodeGroupDescriptor

/** A chart's group as a diagram group, inside the adapter of its parent group if it has one. */
class GraphChartAdapterForDiagramGroupNode<N, E>(
  val groupNode: GraphChartGroupNode<N>,
  val parent: GraphChartAdapterForDiagramGroupNode<N, E>?,
  private val myDataModel: GraphChartAdapterForDiagramDataModel<N, E>,
) : NodeGroupDescriptor {
  /**
   * Read from the group's text on each access.
   */
  override val groupName: String get() = groupNode.toString()
}
