package com.intellij.lang.javascript.frameworks

import com.intellij.lang.javascript.highlighting.JSHighlightDescriptor
import com.intellij.lang.javascript.psi.JSExpectedTypeKind
import com.intellij.lang.javascript.psi.JSReferenceItem
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.PsiElement

/**
 * A framework's part in evaluating JavaScript (extension JavaScript.frameworkSpecificHandler): the types it adds to a
 * qualifier, and the type it expects at an element; none unless it says.
 */
interface JSFrameworkSpecificHandler {
  /**
   * The types added to [qualifier] at [context]; the default adds none, so a handler overrides
   * only what it changes.
   */
  fun getAdditionalTypes(context: PsiElement, qualifier: JSReferenceItem, evaluateContext: JSEvaluateContext): List<JSType> = emptyList()

  /** The colour of a reference to [resolve] at [place], where the framework decides it; null leaves it to the default. */
  fun buildHighlightForElement(resolve: PsiElement, place: PsiElement): JSHighlightDescriptor? = null

  /**
   * The type expected at [element], given its [parent] and [expectedTypeKind]; null leaves it to
   * the default.
   */
  fun findExpectedType(element: PsiElement, parent: PsiElement?, expectedTypeKind: JSExpectedTypeKind): JSType? = null

  companion object {
    @JvmField val EP_NAME = ExtensionPointName<JSFrameworkSpecificHandler>("JavaScript.frameworkSpecificHandler")
  }
}
