package com.intellij.lang.typescript.lsp

import org.eclipse.lsp4j.Diagnostic

/** Tells which diagnostics of a server are problems; the others are shown as information only. */
fun interface LspAnnotationErrorFilter {
  /**
   * False shows the diagnostic as information rather than as a problem.
   */
  fun isProblemEnabled(diagnostic: Diagnostic): Boolean
}
