// Stand-in for the JavaScript plugin's PSI of the alias of an import or export specifier, `b` in `{a as b}`.
package com.intellij.lang.ecmascript6.psi

import com.intellij.lang.javascript.psi.JSElement
import com.intellij.psi.PsiElement

/**
 * findAliasedElement always gives null here, unlike the plugin's.
 */
interface ES6ImportExportSpecifierAlias : JSElement {
  /** The element the aliased name stands for. */
  fun findAliasedElement(): PsiElement? = null
}
