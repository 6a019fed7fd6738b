// Stand-in for the TypeScript plugin's evaluation of generic types: a member's generic parameters as a call site binds
// them; the stand-in binds none.
package com.intellij.lang.typescript.resolve

import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor
import com.intellij.psi.PsiElement

class TypeScriptGenericTypesEvaluator {
  fun getTypeSubstitutorForMember(member: PsiElement, place: PsiElement?): JSTypeSubstitutor = JSTypeSubstitutor.EMPTY

  companion object {
    private val instance = TypeScriptGenericTypesEvaluator()

    @JvmStatic
    fun getInstance(): TypeScriptGenericTypesEvaluator = instance
  }
}
