package com.intellij.uml.v2.oldapiadapters

import com.intellij.diagram.AbstractDiagramElementManager
import com.intellij.uml.v2.handles.GraphChartHandleImpl

/** The elements of a chart's diagram: the chart itself, titled by its title, and its nodes, titled by their text. */
class GraphChartAdapterForDiagramElementManager<N, E> : AbstractDiagramElementManager<Any>() {
  /** The chart this manager's provider shows. */
  internal var chart: GraphChartHandleImpl<N, E>? = null

  /**
   * A chart is titled by its title, anything else by its text.
   */
  override fun getElementTitle(element: Any): String = (element as? GraphChartHandleImpl<*, *>)?.chartTitle ?: element.toString()

  /**
   * Only a chart handle makes a diagram of this kind.
   */
  override fun canBeBuiltFrom(element: Any?): Boolean = element is GraphChartHandleImpl<*, *>
}
