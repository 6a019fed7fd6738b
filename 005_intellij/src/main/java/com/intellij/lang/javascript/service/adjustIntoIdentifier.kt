package com.intellij.lang.javascript.service

import com.intellij.psi.PsiElement

/** The token at the start of [element] (the identifier a request about it points at); the element itself when it is a token. */
fun adjustIntoIdentifier(element: PsiElement): PsiElement {
  var current = element
  // Stops at the first node with no children: a leaf token, or an empty composite element.
  while (true) current = current.firstChild ?: return current
}
