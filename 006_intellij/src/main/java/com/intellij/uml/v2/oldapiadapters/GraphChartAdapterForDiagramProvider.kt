package com.intellij.uml.v2.oldapiadapters

import com.intellij.diagram.BaseDiagramProvider
import com.intellij.diagram.DiagramDataModel
import com.intellij.diagram.DiagramNode
import com.intellij.diagram.DiagramPresentationModel
import com.intellij.diagram.DiagramVfsResolver
import com.intellij.openapi.graph.view.Graph2D
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.uml.v2.GraphChartBuilderImpl
import com.intellij.uml.v2.handles.GraphChartHandleImpl

/**
 * The diagram provider of graph charts: a chart is shown as a diagram of this kind. Each chart has a provider of its
 * own, made with the chart's builder; the registered one resolves the charts open by their ids.
 */
class GraphChartAdapterForDiagramProvider<N, E> : BaseDiagramProvider<Any>() {
  internal var chartBuilder: GraphChartBuilderImpl<N, E>? = null
  private val myElementManager = GraphChartAdapterForDiagramElementManager<N, E>()
  private val myVfsResolver = object : DiagramVfsResolver<Any> {
    override fun getQualifiedName(element: Any?): String? = (element as? GraphChartHandleImpl<*, *>)?.let { DiagramApiV1Service.getChartId(it) }
    override fun resolveElementByFQN(fqn: String, project: Project): Any? = DiagramApiV1Service.findChart(fqn)
  }

  override fun getID(): String = ID

  override fun getElementManager(): GraphChartAdapterForDiagramElementManager<N, E> = myElementManager

  override fun getVfsResolver(): DiagramVfsResolver<Any> = myVfsResolver

  @Suppress("UNCHECKED_CAST")
  override fun createDataModel(project: Project, element: Any?, file: VirtualFile?, presentationModel: DiagramPresentationModel): DiagramDataModel<Any> {
    val builder = chartBuilder ?: throw IllegalStateException("A chart's diagram is made by the chart's own provider")
    return GraphChartAdapterForDiagramDataModel(builder, this).also { it.chart = element as GraphChartHandleImpl<N, E> }
  }

  /** A chart's node shows the tooltip its tooltip provider gives, else the title its node painter gives. */
  override fun createPresentationModel(project: Project, graph: Graph2D): DiagramPresentationModel = object : DiagramPresentationModel(graph) {
    override fun getNodeTooltip(node: DiagramNode<*>): String? = node.tooltip ?: node.presentableTitle
  }

  companion object {
    const val ID = "GraphChart"
  }
}
