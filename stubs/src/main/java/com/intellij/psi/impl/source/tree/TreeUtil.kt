// Stand-in for the host platform's helpers over syntax-tree nodes.
package com.intellij.psi.impl.source.tree

import com.intellij.lang.ASTNode
import com.intellij.psi.tree.TokenSet

object TreeUtil {
  /** The nearest ancestor of [node] whose type is in [types]. */
  @JvmStatic
  fun findParent(node: ASTNode, types: TokenSet): ASTNode? = generateSequence(node.treeParent) { it.treeParent }.firstOrNull { types.contains(it.elementType) }
}
