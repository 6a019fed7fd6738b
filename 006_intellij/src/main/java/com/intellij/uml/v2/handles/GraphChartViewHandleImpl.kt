/*
 * Gives out a graph chart's painters, tooltip provider, UI params, view settings and drag-and-drop
 * handler, all taken from a GraphChartBuilderImpl at construction, plus live view operations.
 * Zoom, the canvas component and node bounds are not stored. They are fetched on each call from
 * the main handle's diagramHandle, so they follow the current diagram state. Canvas and remove
 * listeners are registered on two event dispatchers obtained from the builder and kept in
 * module-visible fields.
 */
package com.intellij.uml.v2.handles

import com.intellij.diagram.v2.actions.GraphChartDragAndDropHandler
import com.intellij.diagram.v2.handles.GraphChartViewHandle
import com.intellij.diagram.v2.listeners.GraphChartCanvasListener
import com.intellij.diagram.v2.listeners.GraphChartRemoveListener
import com.intellij.diagram.v2.painting.GraphChartEdgePainter
import com.intellij.diagram.v2.painting.GraphChartGroupNodePainter
import com.intellij.diagram.v2.painting.GraphChartNodePainter
import com.intellij.diagram.v2.painting.GraphChartTooltipProvider
import com.intellij.diagram.v2.tweaks.GraphChartMutableViewSettings
import com.intellij.diagram.v2.tweaks.GraphChartUIParams
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.uml.v2.GraphChartBuilderImpl
import com.intellij.util.EventDispatcher

import java.awt.geom.Rectangle2D

import javax.swing.JComponent

internal class GraphChartViewHandleImpl<N, E>(private val myMainHandle: GraphChartHandleImpl<N, E>, chartBuilder: GraphChartBuilderImpl<N, E>) : GraphChartViewHandle<N, E> {

  private val myNodePainter: GraphChartNodePainter<N, E> = chartBuilder.nodePainter
  private val myEdgePainter: GraphChartEdgePainter<N, E> = chartBuilder.edgePainter
  private val myGroupNodePainter: GraphChartGroupNodePainter<N, E> = chartBuilder.groupNodePainter
  private val myTooltipProvider: GraphChartTooltipProvider<N, E> = chartBuilder.tooltipProvider
  private val myUiParams: GraphChartUIParams<N, E> = chartBuilder.uiParams
  private val myViewSettings: GraphChartMutableViewSettings = chartBuilder.getChartViewSettings()
  private val myDataContext: DataContext = chartBuilder.getDataContext()
  private val myDndHandler: GraphChartDragAndDropHandler<N, E> = chartBuilder.dragAndDropHandler
  /**
   * Internal, so code in this module can reach it. It is the dispatcher instance obtained from the
   * builder, and the canvas add and remove methods below work on it.
   */
  internal val canvasEventDispatcher: EventDispatcher<GraphChartCanvasListener<N, E>> = chartBuilder.getCanvasEventDispatcher()
  internal val removeEventDispatcher: EventDispatcher<GraphChartRemoveListener<N, E>> = chartBuilder.getRemoveEventDispatcher()

  override fun getNodePainter(): GraphChartNodePainter<N, E> {
    return myNodePainter
  }

  override fun getEdgePainter(): GraphChartEdgePainter<N, E> {
    return myEdgePainter
  }

  override fun getGroupNodePainter(): GraphChartGroupNodePainter<N, E> {
    return myGroupNodePainter
  }

  override fun getTooltipProvider(): GraphChartTooltipProvider<N, E> {
    return myTooltipProvider
  }

  override fun getChartViewSettings(): GraphChartMutableViewSettings {
    return myViewSettings
  }

  override fun getUIParams(): GraphChartUIParams<N, E> {
    return myUiParams
  }

  /**
   * Zoom is read and written straight through to the diagram handle, so this object keeps no zoom
   * value of its own.
   */
  override fun getZoom(): Double {
    return myMainHandle.diagramHandle.getZoom()
  }

  override fun setZoom(zoom: Double) {
    myMainHandle.diagramHandle.setZoom(zoom)
  }

  override fun getCanvasComponent(): JComponent {
    return myMainHandle.diagramHandle.getView().getCanvasComponent()
  }

  /**
   * Maps the chart node to its graph node via the main handle, looks up that node's realizer in
   * the diagram graph, and returns the realizer's bounding box.
   */
  override fun getNodeBoundingBoxInWorld(node: N): Rectangle2D.Double {
    val boundingBox: Rectangle2D.Double = myMainHandle.diagramHandle.getGraph().getRealizer(myMainHandle.toGraphNode(node)).getBoundingBox()
    return boundingBox
  }

  /**
   * With a parent Disposable, the dispatcher drops the listener when that parent is disposed. With
   * null, the listener stays until removeCanvasListener is called. The result is true in both
   * cases.
   */
  override fun addCanvasListener(parent: Disposable?, canvasListener: GraphChartCanvasListener<N, E>): Boolean {
    if (parent == null) {
      canvasEventDispatcher.addListener(canvasListener)
    }
    else {
      canvasEventDispatcher.addListener(canvasListener, parent)
    }
    return true
  }

  /**
   * Returns true whether or not the listener had been registered.
   */
  override fun removeCanvasListener(canvasListener: GraphChartCanvasListener<N, E>): Boolean {
    canvasEventDispatcher.removeListener(canvasListener)
    return true
  }

  /**
   * Uses the same registration rule as addCanvasListener, for remove events. A non-null parent
   * ties the listener's lifetime to it, null leaves removal to removeRemoveListener, and true is
   * returned either way.
   */
  override fun addRemoveListener(parent: Disposable?, removeListener: GraphChartRemoveListener<N, E>): Boolean {
    if (parent == null) {
      removeEventDispatcher.addListener(removeListener)
    }
    else {
      removeEventDispatcher.addListener(removeListener, parent)
    }
    return true
  }

  override fun removeRemoveListener(removeListener: GraphChartRemoveListener<N, E>): Boolean {
    removeEventDispatcher.removeListener(removeListener)
    return true
  }
}
