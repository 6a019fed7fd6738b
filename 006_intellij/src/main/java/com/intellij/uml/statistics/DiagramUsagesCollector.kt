package com.intellij.uml.statistics

import com.intellij.diagram.DiagramProvider
import com.intellij.diagram.v2.handles.GraphChartHandle
import com.intellij.openapi.project.Project
import java.util.concurrent.ConcurrentHashMap

/** Counts the diagrams shown, by the kind of diagram (provider id, or chart type). */
object DiagramUsagesCollector {
  /**
   * Counts are kept in memory only and start empty in each run.
   */
  val shown = ConcurrentHashMap<String, Int>()

  @JvmStatic fun logShowDiagram(project: Project, provider: DiagramProvider<*>, element: Any?, additionalElements: Collection<Any?>) {
    // merge is atomic per key, so concurrent calls don't lose counts. Only the provider id is
    // counted.
    shown.merge(provider.getID(), 1, Int::plus)
  }

  @JvmStatic fun logShowGraphChart(chart: GraphChartHandle<*, *>) {
    // The "chart:" prefix keeps chart types apart from provider ids.
    shown.merge("chart:" + chart.chartTypeName, 1, Int::plus)
  }
}
