// Stand-in for the AI plugin's documentation-support extension: what a language gives for generating doc comments.
package com.intellij.ml.llm.core

import com.intellij.ml.llm.privacy.PSString
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.RangeMarker
import com.intellij.openapi.editor.SelectionModel
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement

interface LLMDocumentationSupport {
  val emptyDocumentation: String

  fun buildDocFromSuggestion(suggestion: String): String

  fun containsCompleteDoc(suggestion: String): Boolean

  fun findExampleDoc(documentationTarget: PsiElement): Pair<PSString, PSString>?

  fun updateDoc(editor: Editor, documentationTarget: PsiElement, documentationRange: RangeMarker?, newDocText: String): RangeMarker?

  fun findNearestDocumentationTarget(element: PsiElement): PsiElement?

  fun findDocTargetsInSelection(root: PsiElement, selectionModel: SelectionModel): List<PsiElement>

  fun computeDocRange(documentationTarget: PsiElement): TextRange
}
