// Stand-in for the host platform's PSI element: a node of a parsed file.
package com.intellij.psi

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange

interface PsiElement {
  /** The project of the file the element stands in. */
  val project: Project get() = checkNotNull(parent) { "$this is in no file" }.project

  /** The element that holds this one; null for a file or an element outside a tree. */
  val parent: PsiElement? get() = null

  val children: Array<PsiElement> get() = emptyArray()

  val firstChild: PsiElement? get() = children.firstOrNull()

  /** Where the element's text stands in its file. */
  val textRange: TextRange get() = TextRange.EMPTY_RANGE

  /** The file the element stands in. */
  val containingFile: PsiFile get() = checkNotNull(parent) { "$this is in no file" }.containingFile

  val manager: PsiManager get() = PsiManager.getInstance(project)

  val isValid: Boolean get() = containingFile.virtualFile.isValid

  /** Puts [newElement] in this element's place; returns the element now in the tree. */
  fun replace(newElement: PsiElement): PsiElement = throw UnsupportedOperationException("$this can't be changed")

  /** Adds [element] to this element's children before [anchor] (at the end when null); returns the added element. */
  fun addBefore(element: PsiElement, anchor: PsiElement?): PsiElement = throw UnsupportedOperationException("$this can't be changed")
}
