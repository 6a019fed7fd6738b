/*
 * Hands out graph-chart node, edge and group-node painters and edge-style builders, creating a new
 * implementation object on each call and passing the caller's style provider into it. The
 * companion holds two default styles that are built on first read and then reused. The default
 * edge style is built through the service returned by GraphChartPainterService.getInstance(), not
 * through this object. So that service must be obtainable the first time DEFAULT_EDGE_STYLE is
 * touched.
 */
package com.intellij.uml.v2.painting

import com.intellij.diagram.DiagramColors
import com.intellij.diagram.v2.dsl.GraphChartEdgeStyleKtBuilderFactory
import com.intellij.diagram.v2.dsl.GraphChartGroupNodeStyleKtBuilderFactory
import com.intellij.diagram.v2.painting.GraphChartEdgePainter
import com.intellij.diagram.v2.painting.GraphChartGroupNodePainter
import com.intellij.diagram.v2.painting.GraphChartNodePainter
import com.intellij.diagram.v2.painting.GraphChartPainterService
import com.intellij.uml.v2.dsl.GraphChartEdgeStyleKtBuilderFactoryImpl
import com.intellij.uml.v2.painting.edges.GraphChartDefaultEdgePainterImpl
import com.intellij.uml.v2.painting.edges.GraphChartEdgeStyleBuilder
import com.intellij.uml.v2.painting.groupnodes.GraphChartGroupNodePainterImpl
import com.intellij.uml.v2.painting.nodes.GraphChartLabelWithIconNodePainter
import com.intellij.uml.v2.painting.nodes.GraphChartUmlNodePainterImpl

internal class GraphChartPainterServiceImpl : GraphChartPainterService {
  override fun <N, E> getLabelWithIconNodePainter(
    provider: GraphChartPainterService.LabelWithIconNodeStyleProvider<N, E>
  ): GraphChartNodePainter.SwingBased<N, E> {
    return GraphChartLabelWithIconNodePainter(provider)
  }

  /**
   * No provider is taken here. N and E only type the returned painter, and each call gets a fresh
   * instance.
   */
  override fun <N, E> getUmlNodePainter(): GraphChartNodePainter.SwingBased<N, E> = GraphChartUmlNodePainterImpl()

  override fun <N, E> getDefaultEdgePainter(
    edgeStyleProvider: GraphChartPainterService.EdgeStyleProvider<N, E>
  ): GraphChartEdgePainter<N, E> {
    return GraphChartDefaultEdgePainterImpl(edgeStyleProvider)
  }

  override fun <N, E> getDefaultGroupNodePainter(
    groupNodeStyleProvider: GraphChartPainterService.GroupNodeStyleProvider<N, E>
  ): GraphChartGroupNodePainter<N, E> {
    return GraphChartGroupNodePainterImpl(groupNodeStyleProvider)
  }

  override fun createEdgeStyleBuilder(): GraphChartEdgePainter.EdgeStyle.Builder = GraphChartEdgeStyleBuilder()

  /**
   * Unlike createEdgeStyleBuilder, which starts from an empty constructor, this builder is
   * constructed from baseEdgeStyle.
   */
  override fun copyEdgeStyle(baseEdgeStyle: GraphChartEdgePainter.EdgeStyle): GraphChartEdgePainter.EdgeStyle.Builder {
    return GraphChartEdgeStyleBuilder(baseEdgeStyle)
  }

  override fun getKtEdgeStyleFactory(): GraphChartEdgeStyleKtBuilderFactory {
    return GraphChartEdgeStyleKtBuilderFactoryImpl()
  }

  companion object {
    /**
     * The result is computed once, on first access, and the same object is returned afterwards. It
     * describes a solid line of width 1 with no arrow at the source and a DELTA arrow at the
     * target.
     */
    internal val DEFAULT_EDGE_STYLE: GraphChartEdgePainter.EdgeStyle by lazy {
      GraphChartPainterService.getInstance().ktEdgeStyleFactory.edgeStyle {
        lineColorKey = DiagramColors.DEFAULT_EDGE
        lineType = GraphChartEdgePainter.EdgeLineType.SOLID
        lineWidth = 1
        sourceArrow = null
        targetArrow = arrow(GraphChartEdgePainter.EdgeArrowType.DELTA)
      }
    }

    /**
     * It is also lazy. All three properties are set to null explicitly, so this style carries no
     * open or closed icon and no fill color.
     */
    internal val DEFAULT_GROUP_NODE_STYLE: GraphChartGroupNodePainter.GroupNodeStyle by lazy {
      GraphChartGroupNodeStyleKtBuilderFactory.getInstance().groupNodeStyle {
        openGroupIcon = null
        closedGroupIcon = null
        fillColor = null
      }
    }
  }
}
