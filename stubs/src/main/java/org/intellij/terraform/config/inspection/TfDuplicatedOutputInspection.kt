// Stand-in for the Terraform plugin's inspection of two outputs of one name in a file.
package org.intellij.terraform.config.inspection

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import org.intellij.terraform.hcl.psi.HCLPsiUtil

class TfDuplicatedOutputInspection : LocalInspectionTool() {
  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor = object : PsiElementVisitor() {
    override fun visitElement(element: PsiElement) {
      val label = HCLPsiUtil.blockLabel(element)?.takeIf { HCLPsiUtil.isWord(element, "output") } ?: return
      val outputs = element.parent!!.children.filter { HCLPsiUtil.isWord(it, "output") && HCLPsiUtil.blockLabel(it) == label }
      if (outputs.size > 1) holder.registerProblem(element, "Output '$label' is declared ${outputs.size} times")
    }
  }
}
