// Stand-in for the Java plugin's language, with its plain parser.
package com.intellij.lang.java

import com.intellij.lang.Language

class JavaLanguage private constructor() : Language("JAVA") {
  init {
    com.intellij.psi.PsiFileFactory.PARSERS[this] = { project, file, text -> com.intellij.psi.impl.source.PsiJavaFileImpl(project, file, text) }
  }

  companion object {
    @JvmField val INSTANCE = JavaLanguage()
  }
}
