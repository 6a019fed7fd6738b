// Stand-in for the Terraform plugin's inspection of properties a block type doesn't have (known for variables and outputs).
package org.intellij.terraform.config.inspection

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import org.intellij.terraform.hcl.psi.HCLPsiUtil

/**
 * Checks only variable and output blocks, unlike the Terraform plugin, which also checks resources
 * and data sources.
 */
class TfUnknownPropertyInspection : LocalInspectionTool() {
  private val properties = mapOf(
    "variable" to setOf("type", "default", "description", "sensitive", "nullable"),
    "output" to setOf("value", "description", "sensitive", "depends_on"),
  )

  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor = object : PsiElementVisitor() {
    override fun visitElement(element: PsiElement) {
      if (!HCLPsiUtil.isPropertyName(element)) return
      val known = HCLPsiUtil.blockType(element.parent!!)?.let(properties::get) ?: return
      if (element.text !in known) holder.registerProblem(element, "Unknown property '${element.text}'")
    }
  }
}
