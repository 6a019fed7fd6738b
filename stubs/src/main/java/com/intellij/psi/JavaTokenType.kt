// Stand-in for the Java plugin's token types.
package com.intellij.psi

import com.intellij.psi.tree.IElementType

/**
 * Holds only eight of the real interface's token types.
 */
object JavaTokenType {
  @JvmField val LBRACE = IElementType("LBRACE")
  @JvmField val RBRACE = IElementType("RBRACE")
  @JvmField val LPARENTH = IElementType("LPARENTH")
  @JvmField val RPARENTH = IElementType("RPARENTH")
  @JvmField val LBRACKET = IElementType("LBRACKET")
  @JvmField val RBRACKET = IElementType("RBRACKET")
  @JvmField val STRING_LITERAL = IElementType("STRING_LITERAL")
  @JvmField val TEXT_BLOCK_LITERAL = IElementType("TEXT_BLOCK_LITERAL")
}
