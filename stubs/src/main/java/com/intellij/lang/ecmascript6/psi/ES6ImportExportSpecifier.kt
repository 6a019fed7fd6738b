// Stand-in for the JavaScript plugin's PSI of a name in the braces of an import or export, `{a as b}`.
package com.intellij.lang.ecmascript6.psi

import com.intellij.lang.javascript.psi.JSElement

interface ES6ImportExportSpecifier : JSElement {
  /**
   * Always null here, unlike the plugin's, so declaredName is always name.
   */
  val alias: ES6ImportExportSpecifierAlias? get() = null
  /** The name the specifier brings in: the alias's where there is one. */
  val declaredName: String? get() = alias?.name ?: name
}
