// Stand-in for the host platform's token types that every language shares.
package com.intellij.psi

import com.intellij.psi.tree.IElementType

object TokenType {
  @JvmField val WHITE_SPACE = IElementType("WHITE_SPACE")
  @JvmField val BAD_CHARACTER = IElementType("BAD_CHARACTER")
}
