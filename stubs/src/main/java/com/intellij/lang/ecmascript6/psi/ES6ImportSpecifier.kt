// Stand-in for the JavaScript plugin's PSI of a name in the braces of an import.
package com.intellij.lang.ecmascript6.psi

import com.intellij.psi.PsiElement

/**
 * Here multiResolve always resolves to nothing, unlike the plugin's.
 */
interface ES6ImportSpecifier : com.intellij.lang.javascript.psi.JSPsiReferenceElement, ES6ImportExportDeclarationPart {
  override val declaration: ES6ImportDeclaration?
  /** Whether the specifier imports the module's default export, `{default as a}`. */
  val isDefault: Boolean get() = referenceName == "default"
  /** The name the import declares in the file: the alias, else the name imported. */
  val declaredName: String? get() = alias?.name ?: referenceName
  val alias: ES6ImportSpecifierAlias? get() = children.filterIsInstance<ES6ImportSpecifierAlias>().firstOrNull()
  /** The name imported, `a` of `{a as b}`. */
  override val referenceName: String? get() = text.substringBefore(" as ").trim().ifEmpty { null }
  override val referenceNameElement: PsiElement? get() = firstChild
  /** The declarations of the imported module that the name refers to. */
  override fun multiResolve(incompleteCode: Boolean): Array<com.intellij.psi.ResolveResult> = emptyArray()
}
