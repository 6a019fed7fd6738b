// Stand-in for the host platform's smart pointers to PSI: the element while it is valid.
package com.intellij.psi

import com.intellij.model.Pointer

fun <E : PsiElement> E.createSmartPointer(): Pointer<E> {
  val element = this
  return Pointer { element.takeIf { it.isValid } }
}
