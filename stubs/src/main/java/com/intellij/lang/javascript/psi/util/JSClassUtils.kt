// Stand-in for the JavaScript plugin's class helpers.
package com.intellij.lang.javascript.psi.util

import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.psi.PsiElement
import com.intellij.psi.ResolveResult

object JSClassUtils {
  /** The class's constructor, as a resolve result; none when the class declares none. */
  @JvmStatic
  fun resolveES6Constructor(jsClass: JSClass, place: PsiElement?): Array<ResolveResult> =
    jsClass.constructor?.let { constructor -> arrayOf<ResolveResult>(object : ResolveResult { override val element: PsiElement get() = constructor }) }
    ?: ResolveResult.EMPTY_ARRAY
}
