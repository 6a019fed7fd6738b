// Stand-in for the host platform's context of a parameter-info request: the file and the caret offset.
package com.intellij.lang.parameterInfo

import com.intellij.psi.PsiFile

interface ParameterInfoContext {
  val file: PsiFile
  val offset: Int
}
