// Stand-in for the JavaScript plugin's PSI of an object literal: its properties and spreads.
package com.intellij.lang.javascript.psi

interface JSObjectLiteralExpression : JSExpression {
  val propertiesIncludingSpreads: Array<JSElement>
    get() = children.filter { it is JSProperty || it is JSSpreadExpression }.map { it as JSElement }.toTypedArray()
  val properties: Array<JSProperty> get() = children.filterIsInstance<JSProperty>().toTypedArray()
  val isEmpty: Boolean get() = propertiesIncludingSpreads.isEmpty()
  fun findProperty(name: String): JSProperty? = properties.firstOrNull { it.name == name }
}
