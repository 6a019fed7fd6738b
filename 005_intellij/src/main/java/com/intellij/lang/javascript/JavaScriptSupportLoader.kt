package com.intellij.lang.javascript

/** The JavaScript dialects the plugin knows. */
object JavaScriptSupportLoader {
  @JvmField
  val ECMA_SCRIPT_6: JSLanguageDialect = object : JSLanguageDialect("ECMAScript 6") {}
}
