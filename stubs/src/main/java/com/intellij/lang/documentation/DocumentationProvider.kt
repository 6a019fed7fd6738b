// Stand-in for the host platform's documentation provider of a language (extension lang.documentationProvider).
package com.intellij.lang.documentation

import com.intellij.psi.PsiElement

interface DocumentationProvider {
  /** The documentation of [element] as HTML; null when the provider has none. */
  fun generateDoc(element: PsiElement, originalElement: PsiElement?): String? = null
}
