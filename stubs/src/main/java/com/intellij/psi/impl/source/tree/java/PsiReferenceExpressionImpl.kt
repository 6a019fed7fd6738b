// Stand-in for the Java plugin's name reference: it resolves to the name's declaration in its file (a word after a
// type or keyword), or to itself for a class of java.lang; else to nothing.
package com.intellij.psi.impl.source.tree.java

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiExpression
import com.intellij.psi.PsiReferenceExpression
import com.intellij.psi.PsiType
import com.intellij.psi.ResolveResult
import com.intellij.psi.TokenType
import com.intellij.psi.impl.source.PsiJavaFileImpl
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.psi.impl.source.tree.PlainTreeParser
import com.intellij.psi.util.descendants

class PsiReferenceExpressionImpl(text: String) : LeafPsiElement(PlainTreeParser.WORD, text), PsiReferenceExpression {
  private val javaLang = setOf("String", "System", "Object", "Integer", "Long", "Math", "List", "Map", "Exception", "RuntimeException")

  override val referenceName: String get() = text
  override val qualifierExpression: PsiExpression? get() = null
  override val type: PsiType? get() = null

  override fun resolve(): PsiElement? {
    // Resolves to the first matching declaration in file order, ignoring scope.
    if (text in javaLang) return this
    val leaves = containingFile?.descendants()?.filter { it is LeafPsiElement && it.elementType != TokenType.WHITE_SPACE }?.toList().orEmpty()
    return leaves.withIndex().firstOrNull { (i, leaf) -> leaf.text == text && leaf !is PsiReferenceExpressionImpl && PsiJavaFileImpl.isDeclaration(leaves.getOrNull(i - 1)?.text) }?.value
  }

  /**
   * Always empty here, unlike the Java plugin's, which gives what resolve finds.
   */
  override fun multiResolve(incompleteCode: Boolean): Array<ResolveResult> = emptyArray()
}
