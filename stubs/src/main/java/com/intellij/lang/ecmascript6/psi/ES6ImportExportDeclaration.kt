// Stand-in for the JavaScript plugin's PSI of an import or export declaration, with its from clause.
package com.intellij.lang.ecmascript6.psi

import com.intellij.lang.javascript.psi.JSElement

interface ES6ImportExportDeclaration : JSElement {
  val fromClause: ES6FromClause?

  /** The keyword after import or export: none, or `type` (TypeScript's type-only import). */
  enum class ImportExportPrefixKind { IMPORT, TYPE }
}
