// Stand-in for the JavaScript plugin's PSI of a default import's name, `React` of `import React from "react"`.
package com.intellij.lang.ecmascript6.psi

/**
 * findReferencedElements always gives nothing here, unlike the plugin's.
 */
interface ES6ImportedBinding : ES6ImportExportDeclarationPart {
  /** A namespace import, `* as ns`. */
  val isNamespaceImport: Boolean get() = text.startsWith("*")
  /** The name the import declares in the file. */
  val declaredName: String? get() = name
  /** The declarations the imported name refers to. */
  fun findReferencedElements(): Collection<com.intellij.psi.PsiElement> = emptyList()
}
