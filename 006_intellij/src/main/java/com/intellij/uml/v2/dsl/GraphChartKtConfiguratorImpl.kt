/*
 * Kotlin set-up of a chart that writes straight into a GraphChartBuilderImpl. Plain setters
 * forward their value. Painter and tooltip blocks run at once against a one-off object, whose
 * methods replace the builder's painter or provider. Because every call writes into the same
 * builder, a later call overwrites an earlier one.
 */
package com.intellij.uml.v2.dsl

import com.intellij.diagram.v2.actions.GraphChartToolbarAction
import com.intellij.diagram.v2.dsl.GraphChartKtConfigurator
import com.intellij.diagram.v2.listeners.GraphChartDisposeListener
import com.intellij.diagram.v2.painting.GraphChartPainterService
import com.intellij.diagram.v2.painting.GraphChartTooltipProvider
import com.intellij.diagram.v2.tweaks.GraphChartMutableViewSettings
import com.intellij.openapi.Disposable
import com.intellij.uml.v2.GraphChartBuilderImpl
import javax.swing.Icon

/** The Kotlin set-up of a chart: each call sets what the chart's builder starts the chart with. */
class GraphChartKtConfiguratorImpl<N, E>(private val myBuilder: GraphChartBuilderImpl<N, E>) : GraphChartKtConfigurator<N, E> {
  override fun setChartTitle(title: String) = myBuilder.setChartTitle(title)

  override fun setChartIcon(icon: Icon) = myBuilder.setChartIcon(icon)

  override fun setChartTypeName(name: String) = myBuilder.setChartTypeName(name)

  /**
   * The block runs immediately. If it calls labelWithIconNodePainter twice, the second painter
   * wins, and if it calls nothing, the builder's default label painter stays.
   */
  override fun nodePainter(init: GraphChartKtConfigurator.NodePainters<N, E>.() -> Unit) = object : GraphChartKtConfigurator.NodePainters<N, E> {
    override fun labelWithIconNodePainter(provider: GraphChartPainterService.LabelWithIconNodeStyleProvider<N, E>) =
      myBuilder.setNodePainter(GraphChartPainterService.getInstance().getLabelWithIconNodePainter(provider))
  }.init()

  override fun edgePainter(init: GraphChartKtConfigurator.EdgePainters<N, E>.() -> Unit) = object : GraphChartKtConfigurator.EdgePainters<N, E> {
    override fun defaultEdgePainter(provider: GraphChartPainterService.EdgeStyleProvider<N, E>) =
      myBuilder.setEdgePainter(GraphChartPainterService.getInstance().getDefaultEdgePainter(provider))
  }.init()

  override fun tooltipProvider(init: GraphChartKtConfigurator.TooltipProviders<N, E>.() -> Unit) = object : GraphChartKtConfigurator.TooltipProviders<N, E> {
    // The provider is stored as given, with no wrapping.
    override fun htmlBasedNodeTooltip(provider: GraphChartTooltipProvider<N, E>) = myBuilder.setTooltipProvider(provider)
  }.init()

  override fun setToolbarActions(actions: MutableList<GraphChartToolbarAction<N, E>>) = myBuilder.setToolbarActions(actions)

  /**
   * The block works on the builder's own settings object, so the layouter and orientation it sets
   * are copied into the diagram when DiagramApiV1Service builds it.
   */
  override fun initialViewSettings(init: GraphChartMutableViewSettings.() -> Unit) = myBuilder.chartViewSettings.init()

  override fun addDisposeListener(parent: Disposable?, listener: GraphChartDisposeListener<N, E>) {
    // With a parent, the dispatcher drops the listener once the parent is disposed; without one,
    // the listener stays registered for as long as the dispatcher exists.
    if (parent == null) myBuilder.disposeEventDispatcher.addListener(listener) else myBuilder.disposeEventDispatcher.addListener(listener, parent)
  }
}
