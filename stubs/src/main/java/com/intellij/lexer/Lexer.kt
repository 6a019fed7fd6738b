// Stand-in for the host platform's lexer: walks a text token by token.
package com.intellij.lexer

import com.intellij.psi.tree.IElementType

abstract class Lexer {
  abstract fun start(buffer: CharSequence, startOffset: Int, endOffset: Int, initialState: Int)

  fun start(buffer: CharSequence) = start(buffer, 0, buffer.length, 0)

  /** The type of the current token; null at the end. */
  abstract val tokenType: IElementType?
  abstract val tokenStart: Int
  abstract val tokenEnd: Int
  abstract fun advance()
  abstract val bufferSequence: CharSequence

  val tokenText: String get() = bufferSequence.subSequence(tokenStart, tokenEnd).toString()
}
