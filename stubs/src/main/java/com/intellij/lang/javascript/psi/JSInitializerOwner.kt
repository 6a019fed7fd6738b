// Stand-in for the JavaScript plugin's PSI of a declaration with an initializer.
package com.intellij.lang.javascript.psi

interface JSInitializerOwner : JSElement {
  val initializerOrStub: JSExpression? get() = null
}
