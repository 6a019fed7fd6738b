// Stand-in for the JavaScript plugin's PSI of a TypeScript namespace or module declaration.
package com.intellij.lang.javascript.psi.ecma6

import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement

interface TypeScriptModule : JSQualifiedNamedElement {
  /** An ambient module named by a string, `declare module "x"`. */
  val isExternal: Boolean get() = Regex("module\\s+[\"']").containsMatchIn(text)
}
