// Stand-in for the Terraform plugin's inspection of references: `var.x` needs a `variable "x"` block in the file.
package org.intellij.terraform.hil.inspection

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.util.descendants
import org.intellij.terraform.hcl.psi.HCLPsiUtil

/**
 * Searches only this file for `variable "x"`, unlike the Terraform plugin, which searches every
 * file of the module.
 */
class HILUnresolvedReferenceInspection : LocalInspectionTool() {
  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor = object : PsiElementVisitor() {
    override fun visitElement(element: PsiElement) {
      val before = HCLPsiUtil.previousCode(element)
      if (!HCLPsiUtil.isWord(element) || before.getOrNull(0)?.text != "." || !HCLPsiUtil.isWord(before.getOrNull(1), "var")) return
      val declared = element.containingFile!!.descendants().any { HCLPsiUtil.isWord(it, "variable") && HCLPsiUtil.blockLabel(it) == element.text }
      if (!declared) holder.registerProblem(element, "Unresolved reference var.${element.text}")
    }
  }
}
