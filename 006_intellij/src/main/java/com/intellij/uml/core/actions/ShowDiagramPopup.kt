/*
 * Shows a built diagram's canvas in a popup instead of an editor. showReadyDiagram queues its work
 * on the UI thread. There it takes the builder's canvas, gets a title through the overridable
 * getTitle, builds a component popup, hands it to the builder and shows it at the action's point.
 * The returned future completes right after show is called, so anything chained on it runs with
 * the popup already on screen.
 */
package com.intellij.uml.core.actions

import com.intellij.diagram.DiagramBuilder
import com.intellij.diagram.DiagramProvider
import com.intellij.diagram.presentation.DiagramState
import com.intellij.openapi.project.Project
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.ui.awt.RelativePoint
import com.intellij.uml.UmlVirtualFileSystem.UmlVirtualFile
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionStage

/** Shows a diagram in a popup at the point the action was called at. */
open class ShowDiagramPopup : ShowDiagramBase() {
  override fun isPopup(): Boolean = true

  /** The title of the popup: the editor title of the diagram's element, or the kind of diagram. */
  protected open fun getTitle(project: Project, element: Any?, provider: DiagramProvider<Any>, presentation: DiagramState,
                              additionalElements: Collection<@JvmSuppressWildcards Any>): String =
    provider.elementManager.getEditorTitle(element, additionalElements) ?: provider.presentableName

  override fun showReadyDiagram(originalElement: Any?, additionalElements: Collection<@JvmSuppressWildcards Any>, graphBuilder: DiagramBuilder,
                                file: UmlVirtualFile, point: RelativePoint): CompletionStage<Void> {
    val shown = CompletableFuture<Void>()
    ApplicationManager.getApplication().invokeLater {
      // The canvas is both the popup's content and the component that should get focus first.
      val canvas = graphBuilder.view.getCanvasComponent()
      // The builder's provider is cast to DiagramProvider<Any> to fit getTitle's parameter; the
      // cast is unchecked.
      @Suppress("UNCHECKED_CAST")
      val title = getTitle(graphBuilder.project, originalElement, graphBuilder.provider as DiagramProvider<Any>, graphBuilder.presentation, additionalElements)
      val popup = JBPopupFactory.getInstance().createComponentPopupBuilder(canvas, canvas).setTitle(title).createPopup()
      // The builder is given the popup before it is shown, so the popup is already known to the
      // builder when it appears.
      graphBuilder.setPopup(popup)
      popup.show(point)
      shown.complete(null)
    }
    // Returned at once; it completes only after the queued block has run.
    return shown
  }
}
