// Stand-in for the Python plugin's code fragment: a text parsed plainly as Python, resolved against its context.
package com.jetbrains.python.psi.impl

import com.intellij.extapi.psi.PsiFileBase
import com.intellij.openapi.fileTypes.PlainTextLanguage
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.tree.PlainTreeParser
import com.intellij.testFramework.LightVirtualFile
import com.jetbrains.python.PyParsingBundle

/**
 * Parsed as plain text here; the plugin's fragment parses Python.
 */
class PyExpressionCodeFragmentImpl(project: Project, name: String, text: CharSequence, isPhysical: Boolean) : PsiFileBase(
  project, LightVirtualFile(name, text), PlainTextLanguage.INSTANCE,
  *PlainTreeParser.parse(text.toString()) { PyParsingBundle.message("unexpected.expression.syntax") }.toTypedArray(),
) {
  /** The element the fragment's names are resolved against. */
  override var context: PsiElement? = null
}
