// Stand-in for the host platform's holder of the highlighting results of a file.
package com.intellij.codeInsight.daemon.impl.analysis

import com.intellij.codeInsight.daemon.impl.HighlightInfo
import com.intellij.psi.PsiFile

open class HighlightInfoHolder(val contextFile: PsiFile) {
  private val infos = ArrayList<HighlightInfo>()

  open fun add(info: HighlightInfo?): Boolean = info != null && infos.add(info)
}
