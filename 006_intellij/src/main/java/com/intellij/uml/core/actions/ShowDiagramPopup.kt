package com.intellij.uml.core.actions

import com.intellij.diagram.DiagramBuilder
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.ui.awt.RelativePoint
import com.intellij.uml.UmlVirtualFileSystem.UmlVirtualFile
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionStage

/** Shows a diagram in a popup at the point the action was called at. */
class ShowDiagramPopup : ShowDiagramBase() {
  override fun isPopup(): Boolean = true

  override fun showReadyDiagram(originalElement: Any?, additionalElements: Collection<Any>, graphBuilder: DiagramBuilder,
                                file: UmlVirtualFile, point: RelativePoint): CompletionStage<Void> {
    val shown = CompletableFuture<Void>()
    ApplicationManager.getApplication().invokeLater {
      val canvas = graphBuilder.view.getCanvasComponent()
      val popup = JBPopupFactory.getInstance().createComponentPopupBuilder(canvas, canvas).setTitle(file.presentableName).createPopup()
      graphBuilder.setPopup(popup)
      popup.show(point)
      shown.complete(null)
    }
    return shown
  }
}
