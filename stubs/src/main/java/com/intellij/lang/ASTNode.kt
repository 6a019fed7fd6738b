// Stand-in for the host platform's node of a syntax tree: its type and text.
package com.intellij.lang

import com.intellij.psi.PsiElement
import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.TokenSet

interface ASTNode {
  val elementType: IElementType
  val text: String
  val psi: PsiElement? get() = null
  val treeParent: ASTNode? get() = null
  val firstChildNode: ASTNode? get() = null
  val treeNext: ASTNode? get() = null

  /** The children whose type is in [filter] (all where it is null). */
  fun getChildren(filter: TokenSet?): Array<ASTNode> =
    generateSequence(firstChildNode) { it.treeNext }.filter { filter == null || filter.contains(it.elementType) }.toList().toTypedArray()

  /** Takes [child] out of this node: its element out of the tree. */
  fun removeChild(child: ASTNode?) {
    child?.psi?.delete()
  }

  fun findChildByType(types: TokenSet): ASTNode? = getChildren(types).firstOrNull()
  fun findChildByType(type: IElementType): ASTNode? = findChildByType(TokenSet.create(type))
}
