// Stand-in for the host platform's styling of quick documentation: a piece of text in the colour of a key.
package com.intellij.lang.documentation

import com.intellij.openapi.editor.colors.TextAttributesKey

object QuickDocHighlightingHelper {
  @JvmStatic
  fun getStyledFragment(text: String, key: TextAttributesKey): String = "<span class=\"${key.externalName}\">$text</span>"

  @JvmStatic
  fun StringBuilder.appendStyledSignatureFragment(text: String, key: TextAttributesKey): StringBuilder = append(getStyledFragment(text, key))
}
