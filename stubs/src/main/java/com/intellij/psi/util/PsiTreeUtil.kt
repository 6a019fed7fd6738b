// Stand-in for the host platform's PSI tree helper: the element itself or its nearest parent of a class.
package com.intellij.psi.util

import com.intellij.psi.PsiElement

object PsiTreeUtil {
  @JvmStatic
  fun <T : PsiElement> getParentOfType(element: PsiElement?, aClass: Class<T>): T? =
    generateSequence(element) { it.parent }.firstOrNull { aClass.isInstance(it) }?.let { aClass.cast(it) }

  /** The deepest element that holds all of [elements]; null for none. */
  @JvmStatic
  fun findCommonParent(elements: List<PsiElement>): PsiElement? = elements.map { generateSequence(it) { e -> e.parent }.toList().reversed() }
    .reduceOrNull { common, path -> common.zip(path).takeWhile { (a, b) -> a === b }.map { it.first } }?.lastOrNull()
}
