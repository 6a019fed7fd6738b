// Stand-in for the CSS plugin's language: its files (and those of its dialects) are parsed plainly (names may hold '-', '$' and '@').
package com.intellij.lang.css

import com.intellij.extapi.psi.PsiFileBase
import com.intellij.lang.Language
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.impl.source.tree.PlainTreeParser

class CSSLanguage private constructor() : Language("CSS") {
  init {
    PsiFileFactory.PARSERS[this] = { project, file, text -> PsiFileBase(project, file, this, *PlainTreeParser.parse(text, "_-$@").toTypedArray()) }
  }

  companion object {
    @JvmField val INSTANCE = CSSLanguage()
  }
}
