// Stand-in for the JavaScript plugin's PSI of one binding of an import or export declaration.
package com.intellij.lang.ecmascript6.psi

import com.intellij.lang.javascript.psi.JSElement
import com.intellij.psi.util.PsiTreeUtil

interface ES6ImportExportDeclarationPart : JSElement {
  /** The declaration the part stands in. */
  val declaration: ES6ImportExportDeclaration? get() = PsiTreeUtil.getParentOfType(this, ES6ImportExportDeclaration::class.java, true)
}
