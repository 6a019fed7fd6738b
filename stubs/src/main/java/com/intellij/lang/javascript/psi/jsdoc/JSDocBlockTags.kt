// Stand-in for the JavaScript plugin's JSDoc block tags: the documentation dialects that define them.
package com.intellij.lang.javascript.psi.jsdoc

import com.intellij.webSymbols.WebSymbolOrigin

object JSDocBlockTags {
  enum class JSDocDialect(val displayName: String, val iconPath: String) {
    JSDoc("JSDoc", "icons/jsdoc.svg"), TSDoc("TSDoc", "icons/tsdoc.svg"), Closure("Closure Compiler", "icons/closure.svg"),
    ASDoc("ASDoc", "icons/asdoc.svg");

    val origin: WebSymbolOrigin get() = object : WebSymbolOrigin { override val library = displayName }
  }
}
