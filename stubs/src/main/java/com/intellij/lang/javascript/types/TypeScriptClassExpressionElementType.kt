// Stand-in for the JavaScript plugin's node type of a TypeScript class expression.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptClass
import com.intellij.lang.javascript.psi.stubs.JSStubElement

class TypeScriptClassExpressionElementType(name: String) : JSStubElementType<JSStubElement<TypeScriptClass>, TypeScriptClass>(name)
