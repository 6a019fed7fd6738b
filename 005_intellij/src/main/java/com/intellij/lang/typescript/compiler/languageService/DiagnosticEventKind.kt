package com.intellij.lang.typescript.compiler.languageService

/** The kinds of diagnostics tsserver sends for a file, each in its own event. */
enum class DiagnosticEventKind(val eventName: String) {
  /**
   * eventName is the value of the "event" field in tsserver's message for that kind.
   */
  SYNTAX("syntaxDiag"), SEMANTIC("semanticDiag"), SUGGESTION("suggestionDiag")
}
