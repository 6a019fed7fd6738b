// Stand-in for the JavaScript plugin's TypeScript annotator: whether the smart-cast inspection is on in the current
// profile of the element's project.
package com.intellij.lang.javascript.ecmascript6

import com.intellij.lang.javascript.inspections.JSInspection
import com.intellij.lang.typescript.inspections.TypeScriptSmartCastInspection
import com.intellij.profile.codeInspection.InspectionProjectProfileManager
import com.intellij.psi.PsiElement

object TypeScriptAnnotatingVisitor {
  @JvmStatic
  fun isSmartCastInspectionEnabled(element: PsiElement): Boolean =
    InspectionProjectProfileManager.getInstance(element.project).currentProfile
      .isToolEnabled(JSInspection.calcShortNameFromClass(TypeScriptSmartCastInspection::class.java))
}
