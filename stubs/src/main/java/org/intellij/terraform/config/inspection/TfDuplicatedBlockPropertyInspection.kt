// Stand-in for the Terraform plugin's inspection of a block that sets one property twice.
package org.intellij.terraform.config.inspection

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import org.intellij.terraform.hcl.psi.HCLPsiUtil

class TfDuplicatedBlockPropertyInspection : LocalInspectionTool() {
  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor = object : PsiElementVisitor() {
    override fun visitElement(element: PsiElement) {
      if (!HCLPsiUtil.isPropertyName(element)) return
      val earlier = element.parent!!.children.takeWhile { it !== element }
      if (earlier.any { HCLPsiUtil.isPropertyName(it) && it.text == element.text }) holder.registerProblem(element, "Property '${element.text}' is set twice")
    }
  }
}
