// Stand-in for the JavaScript plugin's presentation of indexed items: the name of an item's file.
package com.intellij.lang.javascript.index

import com.intellij.psi.PsiFile

object JSItemPresentation {
  /** The file's name, in parentheses when [inParentheses], with its folder's path when [withPath]; "" for no file. */
  @JvmStatic
  fun getFileName(file: PsiFile?, inParentheses: Boolean, withExtension: Boolean, withPath: Boolean): String {
    val virtualFile = file?.virtualFile ?: return ""
    var name = if (withExtension) virtualFile.name else virtualFile.nameWithoutExtension
    if (withPath) virtualFile.parent?.let { name = it.path + "/" + name }
    return if (inParentheses) "($name)" else name
  }
}
