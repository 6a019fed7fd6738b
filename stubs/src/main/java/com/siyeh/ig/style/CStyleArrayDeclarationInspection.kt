// Stand-in for the Java plugin's inspection: an array declared with its brackets after the name.
package com.siyeh.ig.style

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiVariable

class CStyleArrayDeclarationInspection : LocalInspectionTool() {
  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor = object : PsiElementVisitor() {
    override fun visitElement(element: PsiElement) {
      // No quick fix, unlike the real inspection.
      if (element is PsiVariable && Regex("""\b\w+\s*\[\s*]\s*(=|;|$)""").containsMatchIn(element.text)) holder.registerProblem(element, "C-style array declaration")
    }
  }
}
