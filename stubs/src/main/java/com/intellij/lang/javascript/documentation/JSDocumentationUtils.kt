// Stand-in for the JavaScript plugin's documentation helpers.
package com.intellij.lang.javascript.documentation

import com.intellij.lang.javascript.psi.jsdoc.JSDocComment
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiWhiteSpace

object JSDocumentationUtils {
  /** The tokens of primitive type names in a type; the stand-in's lexer has none of its own. */
  @JvmField val ourPrimitiveTypeFilter: com.intellij.psi.tree.TokenSet = com.intellij.psi.tree.TokenSet.EMPTY

  /** A leaf (a token) stands for the element that holds it. */
  @JvmStatic
  fun getOriginalElementOrParentIfLeaf(element: PsiElement): PsiElement =
    if (element.children.isEmpty()) element.parent ?: element else element

  /** The doc comment just before [element] (white space aside), or before the statement it opens. */
  @JvmStatic
  fun findDocComment(element: PsiElement): PsiComment? =
    findOwnDocComment(element) ?: element.parent?.takeIf { it.firstChild === element && it !is PsiFile }?.let { findDocComment(it) }

  @JvmStatic
  fun findOwnDocComment(element: PsiElement): JSDocComment? =
    generateSequence(element.prevSibling) { it.prevSibling }.firstOrNull { it !is PsiWhiteSpace } as? JSDocComment

  /** The text of the `@deprecated` tag of [element]'s doc comment (empty when it has none); null without the tag. */
  @JvmStatic
  fun getDeprecationMessage(element: PsiElement): String? = tagText(element, "deprecated")

  /** The version the `@since` tag of [element]'s doc comment names; null without the tag. */
  @JvmStatic
  fun getSinceMessage(element: PsiElement): String? = tagText(element, "since")

  private fun tagText(element: PsiElement, tag: String): String? =
    findDocComment(element)?.text?.let { Regex("@$tag\\b([^@]*)").find(it) }?.groupValues?.get(1)
      ?.lines()?.joinToString(" ") { it.trim().removePrefix("*").removeSuffix("*/").trim() }?.trim()

  /** Whether [comment] may document [element]: it stands in the same file. */
  @JvmStatic
  fun mayRelateTo(comment: JSDocComment, element: PsiElement): Boolean = comment.containingFile == element.containingFile
}
