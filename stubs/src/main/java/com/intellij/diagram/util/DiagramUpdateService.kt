// Stand-in for the host's diagram update service: updates that keep what the user sees.
package com.intellij.diagram.util

import com.intellij.diagram.DiagramBuilder
import com.intellij.diagram.state.DiagramLayoutSnapshot
import java.util.concurrent.CompletableFuture

class DiagramUpdateService private constructor() {
  /** A reload of [builder]'s data whose nodes that stay keep their places; the new ones are laid out around them. */
  fun requestDataModelRefreshPreservingLayout(builder: DiagramBuilder): Request = Request(builder)

  class Request(private val builder: DiagramBuilder) {
    fun runAsync(): CompletableFuture<Void> {
      val layout = DiagramLayoutSnapshot.Factory.getInstance().makeSnapshot(builder)
      return builder.actionExecutor.runGraphActionAsync {
        builder.dataModel.refreshDataModel()
        builder.updateGraph()
        builder.graphBuilder.queryGraphUpdate().withRelayout().run()
        layout.restore(builder)
        builder.updateView()
      }
    }
  }

  companion object {
    private val instance = DiagramUpdateService()
    @JvmStatic fun getInstance(): DiagramUpdateService = instance
  }
}
