// Stand-in for the host's full snapshot of a diagram: its layout and its zoom.
package com.intellij.diagram.state

import com.intellij.diagram.DiagramBuilder
import java.util.concurrent.CompletableFuture

class DiagramFullSnapshot(private val layout: DiagramLayoutSnapshot, private val zoom: Double) {
  /** Gives [builder] the snapshot's layout and zoom, on its graph thread. */
  fun restoreAsync(builder: DiagramBuilder): CompletableFuture<Void> =
    builder.actionExecutor.runGraphActionAsync { layout.restore(builder); builder.zoom = zoom; builder.updateView() }

  class Factory private constructor() {
    fun makeSnapshot(builder: DiagramBuilder): DiagramFullSnapshot =
      DiagramFullSnapshot(DiagramLayoutSnapshot.Factory.getInstance().makeSnapshot(builder), builder.zoom)

    companion object {
      private val instance = Factory()
      @JvmStatic fun getInstance(): Factory = instance
    }
  }
}
