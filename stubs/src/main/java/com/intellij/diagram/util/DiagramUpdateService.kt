// Stand-in for the host's diagram update service: updates that keep what the user sees.
package com.intellij.diagram.util

import app.layout.partial.PartialLayouter
import com.intellij.diagram.DiagramBuilder
import com.intellij.diagram.state.DiagramLayoutSnapshot
import com.intellij.diagram.state.DiagramNodeIdentity
import y.util.DataProviderAdapter
import java.util.concurrent.CompletableFuture

class DiagramUpdateService private constructor() {
  /** A reload of [builder]'s data whose nodes that stay keep their places; the new ones are placed free of them by 001_y's partial layouter. */
  fun requestDataModelRefreshPreservingLayout(builder: DiagramBuilder): Request = Request(builder)

  class Request(private val builder: DiagramBuilder) {
    fun runAsync(): CompletableFuture<Void> {
      val layout = DiagramLayoutSnapshot.Factory.getInstance().makeSnapshot(builder)
      val kept = builder.nodeObjects.map { DiagramNodeIdentity.of(it) }.toSet()
      return builder.actionExecutor.runGraphActionAsync {
        builder.dataModel.refreshDataModel()
        builder.updateGraph()
        if (kept.isEmpty()) builder.graphBuilder.queryGraphUpdate().withRelayout().run()
        else {
          layout.restore(builder)
          val added = builder.nodeObjects.filter { DiagramNodeIdentity.of(it) !in kept }.mapNotNull { builder.getNode(it)?.yNode }.toSet()
          val graph = builder.graph.yGraph
          graph.addDataProvider(PartialLayouter.PARTIAL_NODES_DPKEY, object : DataProviderAdapter() {
            override fun getBool(node: Any?): Boolean = node in added
          })
          try { PartialLayouter().doLayout(graph) } finally { graph.removeDataProvider(PartialLayouter.PARTIAL_NODES_DPKEY) }
        }
        builder.updateView()
      }
    }
  }

  companion object {
    private val instance = DiagramUpdateService()
    @JvmStatic fun getInstance(): DiagramUpdateService = instance
  }
}
