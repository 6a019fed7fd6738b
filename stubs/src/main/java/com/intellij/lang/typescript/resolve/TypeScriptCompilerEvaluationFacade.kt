// Stand-in for the TypeScript plugin's types told by the TypeScript service (a project service).
package com.intellij.lang.typescript.resolve

import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.JSType
import com.intellij.psi.PsiElement

interface TypeScriptCompilerEvaluationFacade {
  fun isAnyEnabled(): Boolean
  fun getTypeFromService(element: PsiElement): JSType?
  fun getContextualTypeFromService(element: JSExpression, isForCompletion: Boolean): JSType?
}
