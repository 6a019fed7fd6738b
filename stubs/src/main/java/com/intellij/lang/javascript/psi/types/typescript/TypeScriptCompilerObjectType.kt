// Stand-in for the JavaScript plugin's object type told by the TypeScript service: its base type and type arguments.
package com.intellij.lang.javascript.psi.types.typescript

import com.intellij.lang.javascript.psi.JSType

interface TypeScriptCompilerObjectType : JSType {
  val baseType: JSType?
  val typeArguments: List<JSType>
}
