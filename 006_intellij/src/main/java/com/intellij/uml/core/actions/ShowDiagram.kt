/*
 * Opens a built diagram's virtual file in an editor tab instead of a popup. showReadyDiagram
 * queues its work on the UI thread and returns a future that completes once the file is open.
 * afterDiagramIsShown adds a step after the base class's stage that turns the loading screen off
 * again. The loading flag is set and cleared only when the builder's editor is a
 * UmlFileEditorImpl.
 */
package com.intellij.uml.core.actions

import com.intellij.diagram.DiagramBuilder
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.ui.awt.RelativePoint
import com.intellij.uml.UmlFileEditorImpl
import com.intellij.uml.UmlVirtualFileSystem
import com.intellij.uml.UmlVirtualFileSystem.UmlVirtualFile
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionStage

/**
 * Shows a diagram in an editor. With [withLoaderScreen] the editor shows that the diagram is loading until it has
 * been laid out.
 */
open class ShowDiagram(private val withLoaderScreen: Boolean = false) : ShowDiagramBase() {
  override fun isPopup(): Boolean = false

  override fun showReadyDiagram(originalElement: Any?, additionalElements: Collection<Any>, graphBuilder: DiagramBuilder,
                                file: UmlVirtualFile, point: RelativePoint): CompletionStage<Void> {
    val opened = CompletableFuture<Void>()
    // Queued for later on the UI thread, so the caller gets the future at once and must not expect
    // the editor to exist until it completes.
    ApplicationManager.getApplication().invokeLater {
      UmlVirtualFileSystem.setInitialized(file)
      FileEditorManager.getInstance(graphBuilder.project).openFile(file, true)
      // An editor of any other type gets no loading screen; the safe cast skips it without
      // failing.
      if (withLoaderScreen) (graphBuilder.editor as? UmlFileEditorImpl)?.setLoading(true)
      opened.complete(null)
    }
    // Returned before the queued block has run; it completes only after openFile was called.
    return opened
  }

  /**
   * Runs only after the base class's stage has completed, so the loading screen stays up for as
   * long as that stage lasts.
   */
  override fun afterDiagramIsShown(originalElement: Any?, additionalElements: Collection<Any>, graphBuilder: DiagramBuilder,
                                   file: UmlVirtualFile, point: RelativePoint): CompletionStage<Void> =
    super.afterDiagramIsShown(originalElement, additionalElements, graphBuilder, file, point).thenRun {
      (graphBuilder.editor as? UmlFileEditorImpl)?.setLoading(false)
    }
}
