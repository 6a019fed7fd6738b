// Stand-in for the Terraform plugin's inspection of a variable's type: one of the language's type names.
package org.intellij.terraform.config.inspection

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import org.intellij.terraform.hcl.psi.HCLPsiUtil

class TfIncorrectVariableTypeInspection : LocalInspectionTool() {
  private val types = setOf("string", "number", "bool", "list", "map", "set", "object", "tuple", "any")

  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor = object : PsiElementVisitor() {
    override fun visitElement(element: PsiElement) {
      if (!HCLPsiUtil.isWord(element, "type") || !HCLPsiUtil.isPropertyName(element) || HCLPsiUtil.blockType(element.parent!!) != "variable") return
      val value = HCLPsiUtil.nextCode(element).getOrNull(1) ?: return
      if (value.text !in types) holder.registerProblem(value, "Unknown type '${value.text}'")
    }
  }
}
