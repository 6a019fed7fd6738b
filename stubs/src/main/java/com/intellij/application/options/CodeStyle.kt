// Stand-in for the host platform's code style of a file: the indent its text uses (tabs, or the smallest indent of its lines).
package com.intellij.application.options

import com.intellij.psi.PsiFile
import com.intellij.psi.codeStyle.CommonCodeStyleSettings

object CodeStyle {
  @JvmStatic
  fun getIndentOptions(file: PsiFile): CommonCodeStyleSettings.IndentOptions = CommonCodeStyleSettings.IndentOptions().apply {
    // Guessed from the text, unlike the platform, which reads the code style settings.
    val indents = file.text.lines().map { line -> line.takeWhile { it == ' ' || it == '\t' } }.filter { it.isNotEmpty() }
    USE_TAB_CHARACTER = indents.any { it.startsWith('\t') }
    indents.filter { !it.contains('\t') }.minOfOrNull { it.length }?.let { INDENT_SIZE = it }
  }
}
