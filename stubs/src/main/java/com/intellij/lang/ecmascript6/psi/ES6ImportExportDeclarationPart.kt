// Stand-in for the JavaScript plugin's PSI of one binding of an import or export declaration.
package com.intellij.lang.ecmascript6.psi

import com.intellij.lang.javascript.psi.JSElement

interface ES6ImportExportDeclarationPart : JSElement {
  /** The declaration the part stands in. */
  val declaration: ES6ImportExportDeclaration? get() = generateSequence(parent) { it.parent }.filterIsInstance<ES6ImportExportDeclaration>().firstOrNull()
}
