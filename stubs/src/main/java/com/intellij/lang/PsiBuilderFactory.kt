// Stand-in for the host platform's factory of PSI builders.
package com.intellij.lang

import com.intellij.lang.impl.PsiBuilderImpl
import com.intellij.lexer.Lexer

class PsiBuilderFactory {
  /**
   * The parser definition is ignored here; the platform takes white-space and comment tokens from
   * it.
   */
  fun createBuilder(parserDefinition: ParserDefinition, lexer: Lexer, text: CharSequence): PsiBuilder = PsiBuilderImpl(lexer, text)

  companion object {
    private val instance = PsiBuilderFactory()
    @JvmStatic fun getInstance(): PsiBuilderFactory = instance
  }
}
