// Stand-in for the host's search of elements to add to a graph chart: turns found entities into the chart's nodes.
package com.intellij.diagram.v2.actions

fun interface GraphChartNewElementSearchProvider<N, E> {
  fun contentModelEntityConverter(entities: List<Any>): List<N?>
}
