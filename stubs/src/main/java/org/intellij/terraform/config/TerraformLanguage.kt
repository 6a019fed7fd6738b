// Stand-in for the Terraform plugin's language: its files are parsed plainly (names may hold '-').
package org.intellij.terraform.config

import com.intellij.extapi.psi.PsiFileBase
import com.intellij.lang.Language
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.impl.source.tree.PlainTreeParser

object TerraformLanguage : Language("HCL-Terraform") {
  init {
    PsiFileFactory.PARSERS[this] = { project, file, text -> PsiFileBase(project, file, this, *PlainTreeParser.parse(text, "_-").toTypedArray()) }
  }
}
