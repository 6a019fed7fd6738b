// Stand-in for the host's Kotlin set-up of a graph chart: its title, painters, tooltips, actions, view settings and
// disposal listeners.
package com.intellij.diagram.v2.dsl

import com.intellij.diagram.v2.actions.GraphChartToolbarAction
import com.intellij.diagram.v2.listeners.GraphChartDisposeListener
import com.intellij.diagram.v2.painting.GraphChartPainterService
import com.intellij.diagram.v2.painting.GraphChartTooltipProvider
import com.intellij.diagram.v2.tweaks.GraphChartMutableViewSettings
import com.intellij.openapi.Disposable
import javax.swing.Icon

interface GraphChartKtConfigurator<N, E> {
  fun setChartTitle(title: String)
  fun setChartIcon(icon: Icon)
  fun setChartTypeName(name: String)
  fun nodePainter(init: NodePainters<N, E>.() -> Unit)
  fun edgePainter(init: EdgePainters<N, E>.() -> Unit)
  fun tooltipProvider(init: TooltipProviders<N, E>.() -> Unit)
  fun setToolbarActions(actions: MutableList<GraphChartToolbarAction<N, E>>)
  fun initialViewSettings(init: GraphChartMutableViewSettings.() -> Unit)
  fun addDisposeListener(parent: Disposable?, listener: GraphChartDisposeListener<N, E>)

  interface NodePainters<N, E> {
    fun labelWithIconNodePainter(provider: GraphChartPainterService.LabelWithIconNodeStyleProvider<N, E>)
  }

  interface EdgePainters<N, E> {
    fun defaultEdgePainter(provider: GraphChartPainterService.EdgeStyleProvider<N, E>)
  }

  interface TooltipProviders<N, E> {
    fun htmlBasedNodeTooltip(provider: GraphChartTooltipProvider<N, E>)
  }
}
