// Stand-in for the host platform's smart pointers to PSI: the element while it is valid.
package com.intellij.psi

fun <E : PsiElement> E.createSmartPointer(): SmartPsiElementPointer<E> {
  val element = this
  return object : SmartPsiElementPointer<E> {
    /**
     * Null once invalid; never re-found after a reparse, unlike the platform's.
     */
    override fun dereference(): E? = element.takeIf { it.isValid }
  }
}
