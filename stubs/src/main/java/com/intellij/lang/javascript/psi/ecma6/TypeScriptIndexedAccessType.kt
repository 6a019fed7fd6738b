// Stand-in for the JavaScript plugin's PSI of an indexed-access type, `T["k"]`.
package com.intellij.lang.javascript.psi.ecma6

interface TypeScriptIndexedAccessType : JSTypeDeclaration {
  val ownerTypeElement: JSTypeDeclaration? get() = null
  val parameterTypeElement: JSTypeDeclaration? get() = null
}
