package com.intellij.lang.javascript.highlighting

import com.intellij.openapi.editor.colors.TextAttributesKey

/** A colour semantic highlighting gives a name: its key as the highlighter maps it, and a name shown in tests. */
interface JSHighlightDescriptor {
  val debugName: String

  /**
   * Goes through [highlighter], so a dialect can map the key to its own.
   */
  fun getAttributesKey(highlighter: JSHighlighter): TextAttributesKey
}
