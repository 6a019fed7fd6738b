// Stand-in for the JavaScript plugin's TypeScript syntax highlighter: the colour keys only TypeScript has.
package com.intellij.lang.javascript.highlighting

import com.intellij.openapi.editor.colors.TextAttributesKey

object TypeScriptHighlighter {
  /**
   * The TS. prefix keeps these names apart from the JS. keys; schemes store colours by them.
   */
  @JvmField val TS_MODULE_NAME = TextAttributesKey.createTextAttributesKey("TS.MODULE_NAME", null)
  @JvmField val TS_ENUM = TextAttributesKey.createTextAttributesKey("TS.ENUM", null)
  @JvmField val TS_ENUM_MEMBER = TextAttributesKey.createTextAttributesKey("TS.ENUM_MEMBER", null)
  @JvmField val TS_TYPE_PARAMETER = TextAttributesKey.createTextAttributesKey("TS.TYPE_PARAMETER", null)
}
