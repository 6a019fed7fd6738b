// Stand-in for the JavaScript plugin's PSI of one binding of an import or export declaration.
package com.intellij.lang.ecmascript6.psi

import com.intellij.lang.javascript.psi.JSElement

interface ES6ImportExportDeclarationPart : JSElement {
  val declaration: ES6ImportExportDeclaration?
}
