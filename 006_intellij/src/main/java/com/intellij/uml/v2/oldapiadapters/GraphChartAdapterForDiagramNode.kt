package com.intellij.uml.v2.oldapiadapters

import com.intellij.diagram.DiagramNodeBase
import com.intellij.diagram.v2.painting.GraphChartNodePainter
import javax.swing.Icon

/** A chart's node as a diagram node: titled and drawn with an icon as the chart's node painter says, with its tooltip. */
class GraphChartAdapterForDiagramNode<N, E>(private val myNode: N, private val myDataModel: GraphChartAdapterForDiagramDataModel<N, E>) :
  DiagramNodeBase<Any>(myDataModel.provider) {
  /**
   * Null when the chart's node painter is not Swing-based; then there is no icon and the title
   * falls back to the node's text.
   */
  private val painter get() = myDataModel.chart.asViewHandle().nodePainter as? GraphChartNodePainter.SwingBased<N, E>

  /**
   * The node itself identifies the diagram node, so equal nodes identify the same one.
   */
  override fun getIdentifyingElement(): Any = myNode as Any

  /**
   * Null when the tooltip provider gives no tooltip for the node.
   */
  override fun getTooltip(): String? = myDataModel.chart.asViewHandle().tooltipProvider.getNodeTooltip(myDataModel.chart, myNode)?.toString()

  override fun getIcon(): Icon? = painter?.getIcon(myDataModel.chart, myNode)

  override fun getPresentableTitle(): String = painter?.getPresentableTitle(myDataModel.chart, myNode)?.toString() ?: myNode.toString()
}
