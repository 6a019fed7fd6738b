// Stand-in for the JavaScript plugin's evaluation of generic types.
package com.intellij.lang.javascript.psi.resolve

import com.intellij.lang.javascript.psi.JSFunctionType
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor
import com.intellij.lang.javascript.psi.types.TypeScriptJSFunctionTypeImpl

object JSGenericTypesEvaluatorBase {
  /** Each generic parameter of [functionType] that has a default, replaced by it. */
  @JvmStatic
  fun getSubstitutorForDefaultParameters(functionType: JSFunctionType): JSTypeSubstitutor =
    JSTypeSubstitutor((functionType as? TypeScriptJSFunctionTypeImpl)?.genericDeclarations.orEmpty()
                        .mapNotNull { declaration -> declaration.defaultType?.let { declaration.name to it } }.toMap())
}
