// Stand-in for the host platform's handler of a click that navigates from an element.
package com.intellij.codeInsight.daemon

import com.intellij.psi.PsiElement
import java.awt.event.MouseEvent

fun interface GutterIconNavigationHandler<T : PsiElement> {
  fun navigate(e: MouseEvent?, elt: T)
}
