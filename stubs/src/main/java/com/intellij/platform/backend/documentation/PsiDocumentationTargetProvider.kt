// Stand-in for the host platform's provider of documentation targets for PSI elements
// (extension point platform.backend.documentation.psiTargetProvider).
package com.intellij.platform.backend.documentation

import com.intellij.psi.PsiElement

interface PsiDocumentationTargetProvider {
  fun documentationTarget(element: PsiElement, originalElement: PsiElement?): DocumentationTarget?
}
