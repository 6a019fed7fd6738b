// Stand-in for the Terraform plugin's view of a plainly parsed file: blocks (a type, labels, a '{}' node) and
// properties (a name followed by '=').
package org.intellij.terraform.hcl.psi

import com.intellij.psi.PsiElement
import com.intellij.psi.TokenType
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.psi.impl.source.tree.PlainTreeParser

object HCLPsiUtil {
  private fun isCode(element: PsiElement) = (element as? LeafPsiElement)?.elementType != TokenType.WHITE_SPACE

  /** The elements beside [element] after it, white space left out. */
  fun nextCode(element: PsiElement): List<PsiElement> = element.parent?.children.orEmpty().dropWhile { it !== element }.drop(1).filter(::isCode)

  /** The elements beside [element] before it, nearest first, white space left out. */
  fun previousCode(element: PsiElement): List<PsiElement> = element.parent?.children.orEmpty().takeWhile { it !== element }.filter(::isCode).reversed()

  fun isWord(element: PsiElement?, text: String? = null) =
    element is LeafPsiElement && element.elementType == PlainTreeParser.WORD && (text == null || element.text == text)

  /** Whether [element] is the name of a property. */
  fun isPropertyName(element: PsiElement) = isWord(element) && nextCode(element).firstOrNull()?.text == "="

  /** The type of the block whose body is [body], as "variable"; null for a '{}' that is a value. */
  fun blockType(body: PsiElement): String? =
    previousCode(body).dropWhile { (it as? LeafPsiElement)?.elementType == PlainTreeParser.STRING }.firstOrNull()?.takeIf { isWord(it) }?.text

  /** The first label of the block typed by [type] (a word), unquoted. */
  fun blockLabel(type: PsiElement): String? =
    nextCode(type).firstOrNull()?.takeIf { (it as? LeafPsiElement)?.elementType == PlainTreeParser.STRING }?.text?.trim('"')
}
