// Stand-in for the JavaScript plugin's PSI of an import declaration.
package com.intellij.lang.ecmascript6.psi

import com.intellij.psi.PsiElement

interface ES6ImportDeclaration : PsiElement {
  val fromClause: ES6FromClause?
  val importSpecifiers: Array<ES6ImportSpecifier> get() = children.flatMap { listOf(it) + it.children }.filterIsInstance<ES6ImportSpecifier>().toTypedArray()
  val importedBindings: Array<ES6ImportedBinding> get() = children.filterIsInstance<ES6ImportedBinding>().toTypedArray()
  /** The module named, as written; null where none is. */
  val importModuleText: String? get() = fromClause?.referenceText
}
