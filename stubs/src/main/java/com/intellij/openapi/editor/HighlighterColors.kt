// Stand-in for the host platform's standard highlighting keys.
package com.intellij.openapi.editor

import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.editor.markup.TextAttributesKey
import java.awt.Font

object HighlighterColors {
  @JvmField val TEXT: TextAttributesKey = TextAttributesKey.createTextAttributesKey("TEXT", TextAttributes(null, null, null, Font.PLAIN))
}
