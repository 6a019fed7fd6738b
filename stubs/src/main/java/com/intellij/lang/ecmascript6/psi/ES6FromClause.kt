// Stand-in for the JavaScript plugin's PSI of the `from "module"` clause of an import: the files it names.
package com.intellij.lang.ecmascript6.psi

import com.intellij.psi.PsiElement

interface ES6FromClause : PsiElement {
  fun resolveReferencedElements(): Collection<PsiElement>
  /** The module named, quoted as written. */
  val referenceText: String? get() = text.removePrefix("from").trim().ifEmpty { null }
}
