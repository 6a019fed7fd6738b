// Stand-in for the JavaScript plugin's index of AMD modules.
package com.intellij.lang.javascript.frameworks.amd

import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSFile
import com.intellij.lang.javascript.psi.JSFunctionExpression
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.psi.SyntaxTraverser

object JSAmdModulesIndex {
  /** The factory function of the file's `define(...)` call. */
  @JvmStatic
  fun findDefaultAmdModule(file: JSFile): JSFunctionExpression? =
    SyntaxTraverser.psiTraverser(file).filter(JSCallExpression::class.java).find { (it.methodExpression as? JSReferenceExpression)?.referenceName == "define" }
      ?.arguments?.lastOrNull() as? JSFunctionExpression
}
