// Stand-in for the JavaScript plugin's PSI of a name in the braces of an export, `a` of `export {a as b}`.
package com.intellij.lang.ecmascript6.psi

import com.intellij.lang.javascript.psi.JSPsiReferenceElement

interface ES6ExportSpecifier : JSPsiReferenceElement, ES6ImportExportDeclarationPart {
  val alias: ES6ExportSpecifierAlias? get() = children.filterIsInstance<ES6ExportSpecifierAlias>().firstOrNull()
}
