// Stand-in for the C/C++ plugin's element factory: a code fragment of a text, parsed plainly, in the language of its context.
package com.jetbrains.cidr.lang.util

import com.intellij.extapi.psi.PsiFileBase
import com.intellij.openapi.fileTypes.PlainTextLanguage
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.impl.source.tree.PlainTreeParser
import com.intellij.testFramework.LightVirtualFile

object OCElementFactory {
  @JvmStatic
  fun codeFragment(text: String, project: Project, context: PsiElement?, isExpression: Boolean, isPhysical: Boolean): PsiFile =
    PsiFileBase(project, LightVirtualFile((context as? PsiFile)?.name ?: "fragment.cpp", text), context?.language ?: PlainTextLanguage.INSTANCE,
                *PlainTreeParser.parse(text).toTypedArray())
}
