// Stand-in for the JavaScript plugin's node type of TYPESCRIPT_FUNCTION_EXPRESSION.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunctionExpression
import com.intellij.lang.javascript.psi.stubs.TypeScriptFunctionExpressionStub

class TypeScriptFunctionExpressionElementType : JSStubElementType<TypeScriptFunctionExpressionStub, TypeScriptFunctionExpression>("TYPESCRIPT_FUNCTION_EXPRESSION")
