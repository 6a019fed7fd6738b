// Stand-in for the host platform's leaf of a parsed tree: a token of a type, its own syntax node.
package com.intellij.psi.impl.source.tree

import com.intellij.lang.ASTNode
import com.intellij.psi.impl.PsiElementBase
import com.intellij.psi.tree.IElementType

open class LeafPsiElement(override val elementType: IElementType, text: String) : PsiElementBase(text), ASTNode {
  override val node: ASTNode get() = this

  override fun toString(): String = "$elementType('$text')"
}
