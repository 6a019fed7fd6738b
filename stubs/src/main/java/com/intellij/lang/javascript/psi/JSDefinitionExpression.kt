// Stand-in for the JavaScript plugin's PSI of an assignment's target, `a.b = value`.
package com.intellij.lang.javascript.psi

interface JSDefinitionExpression : JSExpression, JSInitializerOwner, JSElementBase {
  /** The qualifier of the defined name, `a.b` of `a.b.c = 1`; null for a plain name. */
  fun getNamespace_2(): JSQualifiedName? = getJSNamespace().getQualifiedName()
  override fun getJSNamespace(): JSNamespace = JSNamespace { text.substringBeforeLast('.', "").takeIf { it.isNotEmpty() }?.let { JSQualifiedNameImpl.fromQualifiedName(it) } }
  fun getJSType(): JSType? = null
}
