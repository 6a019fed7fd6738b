// Stand-in for the JavaScript plugin's handler of ES6 imports and exports: whether a declaration is exported.
package com.intellij.lang.ecmascript6.resolve

import com.intellij.lang.ecmascript6.psi.ES6ExportDeclaration
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment
import com.intellij.psi.PsiElement

object ES6ImportHandler {
  /** Whether the element is declared under `export`, `export default` or `export =`. */
  @JvmStatic
  fun isExportedWithNameOrDefaultOrAssignment(element: PsiElement): Boolean =
    generateSequence(element.parent) { it.parent }.take(2).any { it is ES6ExportDeclaration || it is ES6ExportDefaultAssignment } ||
    element.text.startsWith("export ")
}
