// Stand-in for the host platform's documentation manager: finds the documentation providers registered for the
// language of an element.
package com.intellij.codeInsight.documentation

import com.intellij.lang.documentation.DocumentationProvider
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.PsiElement

object DocumentationManager {
  /** The providers registered for the element's language, asked in turn; one of none when there are none. */
  @JvmStatic
  fun getProviderFromElement(element: PsiElement, originalElement: PsiElement?): DocumentationProvider {
    val point = ExtensionPointName<DocumentationProvider>("com.intellij.lang.documentationProvider").point
    val providers = point.attributeList.zip(point.extensionList).filter { it.first.first["language"] == element.language.id }.map { it.second }
    return object : DocumentationProvider {
      override fun generateDoc(element: PsiElement, originalElement: PsiElement?): String? =
        providers.firstNotNullOfOrNull { it.generateDoc(element, originalElement) }
    }
  }
}
