// Stand-in for the TypeScript plugin's type parser: function types built from their parameters and return type as text.
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.JSFunctionType

object TypeScriptTypeParser {
  class Parameter(val name: String, val typeText: String?, val isOptional: Boolean)

  /** A function's signature as text: its parameters and return type. */
  class FunctionSignature(val parameters: List<Parameter>, val returnTypeText: String?)

  class FunctionType(val parameterTexts: List<Parameter>, val returnTypeText: String?) : JSFunctionType {
    override fun toString(): String =
      parameterTexts.joinToString(", ", "(", ")") { it.name + (if (it.isOptional) "?" else "") + (it.typeText?.let { type -> ": $type" } ?: "") } +
      (returnTypeText?.let { " => $it" } ?: "")
  }

  @JvmStatic
  fun buildFunctionType(signature: FunctionSignature): JSFunctionType = FunctionType(signature.parameters, signature.returnTypeText)
}
