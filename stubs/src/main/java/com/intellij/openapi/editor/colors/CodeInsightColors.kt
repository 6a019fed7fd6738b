// Stand-in for the host platform's code-insight colour keys.
package com.intellij.openapi.editor.colors

import com.intellij.openapi.editor.markup.TextAttributesKey

/**
 * The colour schemes here give null attributes for these keys, while the platform's schemes define
 * them.
 */
object CodeInsightColors {
  @JvmField val WRONG_REFERENCES_ATTRIBUTES = TextAttributesKey.createTextAttributesKey("WRONG_REFERENCES_ATTRIBUTES", null)
  @JvmField val ERRORS_ATTRIBUTES = TextAttributesKey.createTextAttributesKey("ERRORS_ATTRIBUTES", null)
  @JvmField val WARNINGS_ATTRIBUTES = TextAttributesKey.createTextAttributesKey("WARNING_ATTRIBUTES", null)
  @JvmField val INFORMATION_ATTRIBUTES = TextAttributesKey.createTextAttributesKey("INFORMATION_ATTRIBUTES", null)
}
