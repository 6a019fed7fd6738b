package com.intellij.lang.qml.documentation

import com.intellij.lang.qml.QmlLanguageDialect
import com.intellij.platform.backend.documentation.DocumentationTarget
import com.intellij.platform.backend.documentation.PsiDocumentationTargetProvider
import com.intellij.psi.PsiElement

/** Hands the documentation popup a QML target for an element of a QML file. */
class QmlDocumentationTargetProvider : PsiDocumentationTargetProvider {
  /**
   * Only elements whose language is exactly this dialect get a target; any other language, plain
   * JavaScript included, gets null.
   */
  override fun documentationTarget(element: PsiElement, originalElement: PsiElement?): DocumentationTarget? =
    if (element.language == QmlLanguageDialect.getInstance()) QmlElementDocumentationTarget(element, originalElement) else null
}
