// Stand-in for the JavaScript plugin's PSI of a class or interface, with the names it extends or implements, its
// modifiers and its constructor.
package com.intellij.lang.javascript.psi.ecmal4

import com.intellij.lang.javascript.psi.JSField
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.types.JSContext
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory
import com.intellij.lang.javascript.psi.types.JSTypeSource

interface JSClass : JSQualifiedNamedElement {
  /**
   * Always null in this stub, unlike the plugin, which finds the field.
   */
  fun findFieldByName(name: String): JSField? = null
  /** The type of the class's instances. */
  fun getJSType(): JSType = JSNamedTypeFactory.createType(name ?: "Object", JSTypeSource(this, true), JSContext.INSTANCE)

  val isInterface: Boolean
  /** The names after `extends` and `implements`. */
  val superClassNames: List<String>
  val extendsList: JSReferenceList? get() = null
  val attributeList: JSAttributeList? get() = null
  /** The method named `constructor`; null where the class has none. */
  val constructor: JSFunction? get() = null
}
