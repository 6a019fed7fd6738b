// Stand-in for the host's graph-library wrapper layout service: runs one of 001_y's layouters on a builder's graph.
package com.intellij.openapi.graph.services

import com.intellij.openapi.graph.GraphLayoutOrientation
import com.intellij.openapi.graph.builder.GraphBuilder
import com.intellij.openapi.graph.layout.Layouter
import y.layout.OrientationLayouter
import java.util.concurrent.CompletableFuture

/**
 * Each layouter property builds a new layouter on every read. A query runs the chosen one inside
 * an orientation stage taken from the settings, skips layout when the graph has no nodes, then
 * repaints the views.
 */
class GraphLayoutService private constructor() {
  val hierarchicLayouter: Layouter get() = Layouter("hierarchic", y.layout.hierarchic.HierarchicLayouter())
  val orthogonalLayouter: Layouter get() = Layouter("orthogonal", y.layout.orthogonal.OrthogonalLayouter())
  val organicLayouter: Layouter get() = Layouter("organic", y.layout.organic.SmartOrganicLayouter())
  val treeLayouter: Layouter get() = Layouter("tree", y.layout.tree.GenericTreeLayouter())
  val circularLayouter: Layouter get() = Layouter("circular", y.layout.circular.CircularLayouter())

  class GraphLayoutQueryParams(private val builder: GraphBuilder<*, *>, private var layouter: Layouter) {
    fun withLayouter(layouter: Layouter): GraphLayoutQueryParams = also { this.layouter = layouter }

    fun runAsync(): CompletableFuture<Void> = builder.getActionExecutor().runGraphActionAsync(::run)

    /** Lays the graph out in the settings' orientation and repaints its views. */
    fun run() {
      val graph = builder.getGraph()
      val orientation = builder.getGraphPresentationModel().getSettings().currentLayoutOrientation
      val stage = OrientationLayouter(when (orientation) {
        GraphLayoutOrientation.TOP_TO_BOTTOM -> OrientationLayouter.TOP_TO_BOTTOM
        GraphLayoutOrientation.LEFT_TO_RIGHT -> OrientationLayouter.LEFT_TO_RIGHT
        GraphLayoutOrientation.RIGHT_TO_LEFT -> OrientationLayouter.RIGHT_TO_LEFT
        GraphLayoutOrientation.BOTTOM_TO_TOP -> OrientationLayouter.BOTTOM_TO_TOP
      }).apply { coreLayouter = layouter.yLayouter }
      if (graph.yGraph.nodeCount() > 0) stage.doLayout(graph.yGraph)
      graph.updateViews()
    }
  }

  fun queryLayout(builder: GraphBuilder<*, *>): GraphLayoutQueryParams =
    GraphLayoutQueryParams(builder, builder.getGraphPresentationModel().getSettings().currentLayouter)

  companion object {
    private val instance = GraphLayoutService()
    @JvmStatic fun getInstance(): GraphLayoutService = instance
  }
}
