// Stand-in for the host platform's node of a built syntax tree: a token (no children) or a node over other nodes.
package com.intellij.psi.impl.source.tree

import com.intellij.lang.ASTNode
import com.intellij.psi.tree.IElementType

class TreeElement(override val elementType: IElementType, override val text: String, val startOffset: Int, val children: List<TreeElement>) : ASTNode {
  override fun toString(): String = "$elementType('$text')"
}
