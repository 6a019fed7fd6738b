/*
 * Intention shown when the caret is on an identifier whose UAST parent is a class. It opens a UML
 * diagram seeded from the current file with the Java UML provider. isAvailable only inspects the
 * caret position, and invoke hands the file to a private ShowDiagram subclass that builds the seed
 * and shows it.
 */
package com.intellij.uml.java

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInsight.intention.LowPriorityAction
import com.intellij.icons.AllIcons
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Iconable
import com.intellij.psi.PsiFile
import com.intellij.ui.awt.RelativePoint
import com.intellij.uml.core.actions.ShowDiagram
import com.intellij.uml.core.actions.ShowDiagramBase
import com.intellij.uml.java.utils.DiagramJavaBundle
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UIdentifier
import org.jetbrains.uast.findUElementAt
import java.awt.Point
import javax.swing.Icon

internal class ShowDiagramIntentionAction : IntentionAction, Iconable, LowPriorityAction {
  /**
   * invoke is not wrapped in a write action.
   */
  override fun startInWriteAction(): Boolean = false

  override fun getFamilyName() = text

  override fun getText(): String = DiagramJavaBundle.message("intention.name.show.diagram")

  /**
   * A null editor or file, or an identifier whose parent is not a UClass, gives false.
   */
  override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
    return editor?.caretModel
             ?.let { file?.findUElementAt(it.offset, UIdentifier::class.java)?.uastParent is UClass }
           ?: false
  }

  override fun invoke(project: Project, editor: Editor?, file: PsiFile?) {
    // requireNotNull throws IllegalArgumentException if the platform passes a null file.
    ShowDiagramAction().showDiagram(requireNotNull(file))
  }

  private class ShowDiagramAction : ShowDiagram() {
    fun showDiagram(file: PsiFile) {
      val seed = ShowDiagramBase.createSeed(file.project, JavaUmlProvider(), file, emptyList())
      // The diagram is requested at point (0, 0).
      show(seed, RelativePoint(Point()), null)
    }
  }

  override fun getIcon(flags: Int): Icon = AllIcons.FileTypes.Diagram
}
