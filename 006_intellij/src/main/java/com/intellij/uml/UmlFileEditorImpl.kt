package com.intellij.uml

import com.intellij.diagram.DiagramBuilder
import com.intellij.diagram.DiagramFileEditor
import com.intellij.openapi.command.undo.DocumentReference
import com.intellij.openapi.command.undo.DocumentReferenceManager
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.VirtualFile
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel

/** The editor of a diagram file: the diagram's view; closing the editor disposes the diagram. */
class UmlFileEditorImpl(private val myBuilder: DiagramBuilder, private val myFile: VirtualFile) : UserDataHolderBase(), DiagramFileEditor {
  private val myComponent = JPanel(BorderLayout()).apply { add(myBuilder.view.getCanvasComponent(), BorderLayout.CENTER) }

  init {
    myBuilder.setEditor(this)
    Disposer.register(this, myBuilder)
  }

  fun getModelBuilder(): DiagramBuilder = myBuilder

  override fun getComponent(): JComponent = myComponent

  override fun getName(): String = "Diagram"

  override fun getFile(): VirtualFile = myFile

  override fun getOriginalVirtualFile(): VirtualFile = myFile

  override fun getDocumentReferences(): Collection<DocumentReference> = listOf(DocumentReferenceManager.getInstance().create(myFile))

  override fun dispose() {}
}
