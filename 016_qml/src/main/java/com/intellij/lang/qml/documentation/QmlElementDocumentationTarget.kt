/*
 * Supplies the documentation popup content and the header presentation for a QML PSI element, plus
 * an optional source element where the request came from. The constructor captures both elements
 * in smart pointers at once. This lets the target be re-created later through its pointer after
 * the PSI changes. Presentation is built from the element text, the containing file's colours,
 * icon and status, and a shortened file-name location. Documentation HTML comes from whichever
 * documentation provider the platform picks for the element pair.
 */
package com.intellij.lang.qml.documentation

import com.intellij.codeInsight.documentation.DocumentationManager
import com.intellij.codeInsight.navigation.fileStatusAttributes
import com.intellij.lang.documentation.DocumentationProvider
import com.intellij.lang.javascript.documentation.JSDocSimpleInfoPrinter
import com.intellij.lang.javascript.index.JSItemPresentation
import com.intellij.lang.qml.QmlCommonIcons
import com.intellij.model.Pointer
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Iconable
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.newvfs.VfsPresentationUtil
import com.intellij.platform.backend.documentation.DocumentationContent
import com.intellij.platform.backend.documentation.DocumentationResult
import com.intellij.platform.backend.documentation.DocumentationTarget
import com.intellij.platform.backend.presentation.TargetPresentation
import com.intellij.psi.PsiElement
import com.intellij.psi.createSmartPointer

/**
 * The target holds the live elements for computing. Only the pointer built from them is handed out
 * for later use.
 */
internal class QmlElementDocumentationTarget(
  private val targetElement: PsiElement,
  private val sourceElement: PsiElement?
) : DocumentationTarget {

  /**
   * Built once in init and returned as-is by createPointer. Every pointer from one target
   * therefore shares the same smart pointers.
   */
  private val pointer: QmlElementDocumentationTargetPointer

  init {
    val project = targetElement.project
    // Smart pointers follow the element across PSI edits. Dereferencing can yield null once the
    // element is gone.
    val targetPointer = targetElement.createSmartPointer()
    val sourcePointer = sourceElement?.createSmartPointer()
    pointer = QmlElementDocumentationTargetPointer(project, targetPointer, sourcePointer)
  }

  override fun createPointer(): Pointer<out DocumentationTarget> = pointer

  override fun computePresentation(): TargetPresentation {
    val project = targetElement.project
    val file = targetElement.containingFile?.virtualFile

    // Falls back to an empty title when the element has no text.
    val presentableText = targetElement.text ?: ""

    // An element outside any file gets an empty location instead of failing in getFileName.
    val fileName = if (targetElement.containingFile == null) "" else
      JSItemPresentation.getFileName(targetElement.containingFile, true,
                                     true, false)

    // Strips one leading "(" and one trailing ")" from the file name, so "(main.qml)" becomes
    // "main.qml".
    val containerText = StringUtil.trimEnd(StringUtil.trimStart(fileName, "("), ")")

    return TargetPresentation
      .builder(presentableText)
      .backgroundColor(file?.let { VfsPresentationUtil.getFileBackgroundColor(project, it) })
      .icon(targetElement.getIcon(Iconable.ICON_FLAG_VISIBILITY or Iconable.ICON_FLAG_READ_STATUS))
      .containerText(null, file?.let { fileStatusAttributes(project, it) })
      .locationText(JSDocSimpleInfoPrinter.getLocationWithEllipsis(containerText, 40), QmlCommonIcons.Qml)
      .presentation()
  }

  override fun computeDocumentation(): DocumentationResult? {
    val provider: DocumentationProvider = DocumentationManager.getProviderFromElement(targetElement, sourceElement)
    // Returns no documentation when the chosen provider produces no HTML.
    val html = provider.generateDoc(targetElement, sourceElement) ?: return null
    return DocumentationResult.documentation(DocumentationContent.content(html))
  }

  class QmlElementDocumentationTargetPointer(
    val project: Project,
    private val targetPointer: Pointer<out PsiElement>,
    private val sourcePointer: Pointer<PsiElement>?
  ) : Pointer<QmlElementDocumentationTarget> {

    /**
     * Returns null if the target element no longer exists. A lost source element only drops the
     * context and still yields a target.
     */
    override fun dereference(): QmlElementDocumentationTarget? {
      val target = targetPointer.dereference() ?: return null
      val source = sourcePointer?.dereference()
      return QmlElementDocumentationTarget(target, source)
    }
  }
}
