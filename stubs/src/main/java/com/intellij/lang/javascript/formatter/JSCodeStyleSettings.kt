// Stand-in for the JavaScript plugin's code style settings: one set for all files, with the common settings beside.
package com.intellij.lang.javascript.formatter

import com.intellij.psi.PsiElement
import com.intellij.psi.codeStyle.CommonCodeStyleSettings

class JSCodeStyleSettings {
  @JvmField var USE_SEMICOLON_AFTER_STATEMENT = true
  @JvmField var SPACES_WITHIN_IMPORTS = false
  @JvmField var SPACE_BEFORE_CLASS_LBRACE = true
  /** Module names (globs allowed) that auto-import never offers. */
  val blacklistImports: Array<String> = emptyArray()

  companion object {
    private val settings = JSCodeStyleSettings()
    private val commonSettings = CommonCodeStyleSettings()

    @JvmStatic fun getSettings(context: PsiElement): JSCodeStyleSettings = settings

    @JvmStatic fun getCommonSettings(context: PsiElement): CommonCodeStyleSettings = commonSettings

    /** What ends a statement: a semicolon, or nothing where the style leaves them out. */
    @JvmStatic fun getSemicolon(context: PsiElement): String = if (getSettings(context).USE_SEMICOLON_AFTER_STATEMENT) ";" else ""
  }
}
