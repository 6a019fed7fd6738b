// Stand-in for the Java plugin's inspection of APIs newer than the project's language level: the stand-in knows the
// level of no API, so its visitor finds nothing.
package com.intellij.codeInspection

import com.intellij.psi.PsiElementVisitor

class JavaApiUsageInspection : LocalInspectionTool() {
  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor = PsiElementVisitor()
}
