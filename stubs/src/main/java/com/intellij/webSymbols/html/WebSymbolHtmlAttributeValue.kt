// Stand-in for the web symbols framework's description of an HTML attribute's value.
package com.intellij.webSymbols.html

interface WebSymbolHtmlAttributeValue {
  /** The value's type in the language of the symbol (a JS type for `js`); null for none. */
  val langType: Any? get() = null
}
