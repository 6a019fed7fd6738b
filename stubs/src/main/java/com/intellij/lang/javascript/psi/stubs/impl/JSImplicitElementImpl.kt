// Stand-in for the JavaScript plugin's implicit element: a name, its qualified name, its type and the element that
// declares it.
package com.intellij.lang.javascript.psi.stubs.impl

import com.intellij.lang.javascript.psi.JSQualifiedName
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement
import com.intellij.psi.PsiElement

open class JSImplicitElementImpl(private val qName: JSQualifiedName, override val type: JSImplicitElement.Type?, val jsType: JSType?,
                                 val isOptional: Boolean, private val provider: PsiElement?) : JSImplicitElement {
  override val name: String get() = qName.name
  override val namespace: JSQualifiedName? get() = qName.parent
  override val qualifiedName: String get() = qName.qualifiedName
  override val parent: PsiElement? get() = provider
  override val text: String get() = ""
  override fun getNameIdentifier(): PsiElement? = null
  override fun toString(): String = qualifiedName + (if (isOptional) "?" else "") + (jsType?.let { ": " + it.getTypeText() } ?: "")

  class Builder(private val qName: JSQualifiedName, private val provider: PsiElement?) {
    private var type: JSImplicitElement.Type? = null
    private var jsType: JSType? = null
    private var optional = false

    fun setType(type: JSImplicitElement.Type): Builder = apply { this.type = type }
    fun setJSType(jsType: JSType?): Builder = apply { this.jsType = jsType }
    fun setOptional(optional: Boolean): Builder = apply { this.optional = optional }
    fun toImplicitElement(): JSImplicitElementImpl = JSImplicitElementImpl(qName, type, jsType, optional, provider)
  }
}
