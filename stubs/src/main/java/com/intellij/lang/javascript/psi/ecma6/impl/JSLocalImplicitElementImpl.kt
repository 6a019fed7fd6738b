// Stand-in for the JavaScript plugin's implicit element local to its file.
package com.intellij.lang.javascript.psi.ecma6.impl

import com.intellij.lang.javascript.psi.JSQualifiedName
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement
import com.intellij.lang.javascript.psi.stubs.impl.JSImplicitElementImpl
import com.intellij.psi.PsiElement

open class JSLocalImplicitElementImpl(name: String, jsType: JSType?, provider: PsiElement, type: JSImplicitElement.Type) :
  JSImplicitElementImpl(JSQualifiedName(null, name), type, jsType, false, provider) {
  /** The element that declares this one. */
  @JvmField protected val myProvider: PsiElement? = provider

  /** Whether the element may not be assigned (a `const`). */
  open fun isConst(): Boolean = false

  /** The kind the element was declared with. */
  val explicitKind: JSImplicitElement.Type? get() = type
}
