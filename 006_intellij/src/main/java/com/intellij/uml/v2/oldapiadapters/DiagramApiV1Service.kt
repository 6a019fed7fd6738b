package com.intellij.uml.v2.oldapiadapters

import com.intellij.diagram.DiagramBuilder
import com.intellij.diagram.DiagramBuilderFactory
import com.intellij.diagram.DiagramDataKeys
import com.intellij.diagram.DiagramProvider
import com.intellij.diagram.v2.layout.GraphChartLayoutOrientation
import com.intellij.openapi.graph.GraphLayoutOrientation
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.uml.UmlVirtualFileSystem
import com.intellij.uml.v2.GraphChartBuilderImpl
import com.intellij.uml.v2.handles.GraphChartHandleImpl
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/** Shows graph charts through the diagram API: a chart is a diagram of its own provider, in a uml:// file of its id. */
internal object DiagramApiV1Service {
  /**
   * A private key, so only this object can store a chart handle in a builder's user data.
   */
  private val GRAPH_CHART_HANDLE: Key<GraphChartHandleImpl<*, *>> = Key.create("GraphChart.Handle")
  private val charts = ConcurrentHashMap<String, GraphChartHandleImpl<*, *>>()
  private val ids = ConcurrentHashMap<GraphChartHandleImpl<*, *>, String>()
  /**
   * Shared by all chart types, so ids count up across types.
   */
  private val counter = AtomicInteger()

  /** The id of [chart] in the address of its file. */
  fun getChartId(chart: GraphChartHandleImpl<*, *>): String =
    ids.computeIfAbsent(chart) { "${chart.chartTypeName}-${counter.incrementAndGet()}".also { id -> charts[id] = chart } }

  fun findChart(id: String): GraphChartHandleImpl<*, *>? = charts[id]

  /** A diagram builder showing [chart], set up as its builder says, in the chart's file. */
  fun <N, E> createDiagramBuilderForGraphChart(chart: GraphChartHandleImpl<N, E>, chartBuilder: GraphChartBuilderImpl<N, E>): Pair<DiagramProvider<*>, DiagramBuilder> {
    // The provider is given the chart builder and the chart before createBuilder is called.
    val provider = GraphChartAdapterForDiagramProvider<N, E>().also { it.chartBuilder = chartBuilder; it.elementManager.chart = chart }
    val file = VirtualFileManager.getInstance().findFileByUrl("${UmlVirtualFileSystem.PROTOCOL}://${provider.getID()}/${getChartId(chart)}")
      as UmlVirtualFileSystem.UmlVirtualFile
    // Project, title and original element are set on the file before the builder is created from
    // it.
    file.project = chart.project
    file.presentableName = chart.chartTitle
    file.putUserData(DiagramDataKeys.ORIGINAL_ELEMENT, chart)
    val builder = DiagramBuilderFactory.getInstance().createBuilder(chart.project, provider, chart, file)
    builder.presentationModel.settings.currentLayouter = chartBuilder.chartViewSettings.currentLayouter
    // Each chart orientation maps to the diagram orientation of the same name; the when covers
    // every value, so it needs no else.
    builder.presentationModel.settings.currentLayoutOrientation = when (chartBuilder.chartViewSettings.currentLayoutOrientation) {
      GraphChartLayoutOrientation.TOP_TO_BOTTOM -> GraphLayoutOrientation.TOP_TO_BOTTOM
      GraphChartLayoutOrientation.LEFT_TO_RIGHT -> GraphLayoutOrientation.LEFT_TO_RIGHT
      GraphChartLayoutOrientation.RIGHT_TO_LEFT -> GraphLayoutOrientation.RIGHT_TO_LEFT
      GraphChartLayoutOrientation.BOTTOM_TO_TOP -> GraphLayoutOrientation.BOTTOM_TO_TOP
    }
    return provider to builder
  }

  fun setGraphChartHandle(chart: GraphChartHandleImpl<*, *>, builder: DiagramBuilder) = builder.putUserData(GRAPH_CHART_HANDLE, chart)
}
