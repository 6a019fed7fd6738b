// Stand-in for the host platform's node of a syntax tree: its type and text.
package com.intellij.lang

import com.intellij.psi.tree.IElementType

interface ASTNode {
  val elementType: IElementType
  val text: String
}
