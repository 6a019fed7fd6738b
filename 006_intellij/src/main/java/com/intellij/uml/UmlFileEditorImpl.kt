package com.intellij.uml

import com.intellij.diagram.DiagramBuilder
import com.intellij.diagram.DiagramFileEditor
import com.intellij.diagram.presentation.DiagramState
import com.intellij.openapi.command.undo.DocumentReference
import com.intellij.openapi.command.undo.DocumentReferenceManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.uml.editors.DiagramTextEditorAdapter
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.SwingConstants

/**
 * The editor of a diagram file: the diagram's view; closing the editor disposes the diagram. To the host's text actions it
 * shows a text editor façade of the diagram.
 */
class UmlFileEditorImpl(val modelBuilder: DiagramBuilder, private val myFile: VirtualFile) : UserDataHolderBase(), DiagramFileEditor, TextEditor {
  private val myComponent = JPanel(BorderLayout()).apply { add(modelBuilder.view.getCanvasComponent(), BorderLayout.CENTER) }
  private val myLoading = JLabel("Loading…", SwingConstants.CENTER)
  private var myIsOpenedForTheFirstTime = true
  /**
   * Made only on first request.
   */
  override val editor: Editor by lazy { DiagramTextEditorAdapter(this) }

  init {
    modelBuilder.setEditor(this)
    // Disposing this editor disposes the builder through this registration, so dispose() itself
    // has nothing to do.
    Disposer.register(this, modelBuilder)
  }

  /** Shows the saved [state]: the diagram's data reloaded and laid out, its nodes where the state has them. */
  fun setUmlState(state: DiagramState) {
    // Data first, then layout, then saved positions last, so that the layout does not move the
    // restored nodes.
    modelBuilder.dataModel.refreshDataModel()
    modelBuilder.graphBuilder.initialize()
    state.restorePositionsOnlyTo(modelBuilder)
  }

  override fun getComponent(): JComponent = myComponent

  override fun getName(): String = "Diagram"

  override fun getFile(): VirtualFile = myFile

  override fun getOriginalVirtualFile(): VirtualFile = myFile

  /** Shows that the diagram is loading instead of the diagram, or the diagram again. */
  fun setLoading(loading: Boolean) {
    // The panel holds one child at a time, swapped here; revalidate lays out the new child.
    myComponent.removeAll()
    myComponent.add(if (loading) myLoading else modelBuilder.view.getCanvasComponent(), BorderLayout.CENTER)
    myComponent.revalidate()
  }

  /** True until asked once. */
  override fun isOpenedForTheFirstTime(): Boolean = myIsOpenedForTheFirstTime.also { myIsOpenedForTheFirstTime = false }

  /**
   * Undo for this editor is tied to the diagram's file.
   */
  override fun getDocumentReferences(): Collection<DocumentReference> = listOf(DocumentReferenceManager.getInstance().create(myFile))

  override fun dispose() {}
}
