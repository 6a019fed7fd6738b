// Stand-in for the JavaScript plugin's PSI of a variable declaration.
package com.intellij.lang.javascript.psi

interface JSVariable : JSFieldVariable, JSInitializerOwner, JSNamedElement, JSTypeDeclarationOwner {
  /** The initializer's text when it is a literal or a reference, `b` of `a = b`. */
  val literalOrReferenceInitializerText: String? get() = (initializerOrStub as? JSReferenceExpression ?: initializerOrStub as? JSLiteralExpression)?.text
}
