// Stand-in for the host platform's parser: builds the tree of a file from the builder's tokens.
package com.intellij.lang

import com.intellij.psi.tree.IElementType

fun interface PsiParser {
  fun parse(root: IElementType, builder: PsiBuilder): ASTNode
}
