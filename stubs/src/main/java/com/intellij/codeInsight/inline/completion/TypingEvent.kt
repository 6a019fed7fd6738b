// Stand-in for the host platform's typing event: what the user typed into a document.
package com.intellij.codeInsight.inline.completion

sealed interface TypingEvent {
  val typed: String

  class OneSymbol(val symbol: Char) : TypingEvent {
    override val typed: String get() = symbol.toString()
  }

  class NewLine(override val typed: String) : TypingEvent
}
