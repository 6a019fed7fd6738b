// Stand-in for the host platform's element processor: false stops the walk.
package com.intellij.psi.search

import com.intellij.psi.PsiElement

fun interface PsiElementProcessor<T : PsiElement> {
  fun execute(element: T): Boolean
}
