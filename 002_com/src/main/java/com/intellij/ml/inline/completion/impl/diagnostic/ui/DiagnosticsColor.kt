package com.intellij.ml.inline.completion.impl.diagnostic.ui

import com.intellij.openapi.editor.markup.TextAttributes
import java.awt.Color
import java.awt.Font

/** The colours the diagnostics windows mark completion and next-edit lines with. */
internal object DiagnosticsColor {
  /**
   * Only foreground and bold are set; background and effect stay null.
   */
  val completionTextAttributes = TextAttributes(Color(0x2E7D32), null, null, Font.BOLD)
  val nextEditTextAttributes = TextAttributes(Color(0x6A1B9A), null, null, Font.BOLD)
}
