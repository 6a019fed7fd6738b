// Stand-in for the JavaScript plugin's PSI of a variable declaration.
package com.intellij.lang.javascript.psi

import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement

interface JSVariable : JSFieldVariable, JSInitializerOwner, JSQualifiedNamedElement, JSTypeDeclarationOwner {
  override val namespace: JSQualifiedName? get() = null
  /** The initializer's text when it is a literal or a reference, `b` of `a = b`. */
  val literalOrReferenceInitializerText: String? get() = (initializerOrStub as? JSReferenceExpression ?: initializerOrStub as? JSLiteralExpression)?.text
}
