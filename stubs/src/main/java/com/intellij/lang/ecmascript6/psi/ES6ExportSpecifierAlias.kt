// Stand-in for the JavaScript plugin's PSI of the new name of an export specifier, `b` of `export {a as b}`.
package com.intellij.lang.ecmascript6.psi

import com.intellij.lang.javascript.psi.JSElement
import com.intellij.psi.PsiElement

interface ES6ExportSpecifierAlias : JSElement {
  /** The specifier the alias renames. */
  fun findSpecifierElement(): PsiElement? = parent
}
