// Stand-in for the JavaScript plugin's record type: an object type's properties and call signatures.
package com.intellij.lang.javascript.psi

import com.intellij.psi.PsiElement

interface JSRecordType : JSType {
  val typeMembers: List<TypeMember>
  val properties: Collection<PropertySignature> get() = typeMembers.filterIsInstance<PropertySignature>()
  val callSignatures: List<CallSignature> get() = typeMembers.filterIsInstance<CallSignature>()

  fun hasMembers(): Boolean = typeMembers.isNotEmpty()
  fun findPropertySignature(name: String): PropertySignature? = properties.firstOrNull { it.memberName == name }
  fun hasProperty(name: String): Boolean = findPropertySignature(name) != null
  /** The index signature whose key is of [keyType], `[key: string]: T` for a string. */
  fun findIndexer(keyType: Class<out JSType>): IndexSignature? =
    typeMembers.filterIsInstance<IndexSignature>().firstOrNull { keyType.isInstance(it.memberParameterType) }

  interface TypeMember {
    val memberSource: MemberSource
  }

  interface PropertySignature : TypeMember {
    val memberName: String
    fun getJSType(): JSType?
    val isOptional: Boolean
  }

  interface IndexSignature : TypeMember {
    val memberParameterType: JSType
    val memberType: JSType
  }

  interface CallSignature : TypeMember {
    val functionType: JSFunctionType
    val returnType: JSType?
    fun hasNew(): Boolean
  }

  /** The element a member was declared by, if one. */
  interface MemberSource {
    val singleElement: PsiElement?
    /** Whether the member comes from several types of a union. */
    val isUnion: Boolean get() = false
    val allSourceElements: Collection<PsiElement> get() = listOfNotNull(singleElement)
  }
}
