package com.intellij.lang.javascript

import com.intellij.psi.tree.IElementType

/** The token types of the JavaScript lexer. */
object JSTokenTypes {
  @JvmField
  val XML_TAG_NAME = IElementType("XML_TAG_NAME")
}
