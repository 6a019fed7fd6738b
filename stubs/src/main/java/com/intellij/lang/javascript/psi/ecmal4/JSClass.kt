// Stand-in for the JavaScript plugin's PSI of a class or interface, with the names it extends or implements.
package com.intellij.lang.javascript.psi.ecmal4

import com.intellij.lang.javascript.psi.JSField
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.types.JSContext
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory
import com.intellij.lang.javascript.psi.types.JSTypeSource

interface JSClass : JSQualifiedNamedElement {
  val extendsList: JSReferenceList? get() = null
  fun findFieldByName(name: String): JSField? = null
  /** The type of the class's instances. */
  fun getJSType(): JSType = JSNamedTypeFactory.createType(name ?: "Object", JSTypeSource(this, true), JSContext.INSTANCE)

  val isInterface: Boolean
  /** The names after `extends` and `implements`. */
  val superClassNames: List<String>
}
