// Stand-in for the JavaScript plugin's node type of TYPESCRIPT_NEW_EXPRESSION.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptNewExpression
import com.intellij.lang.javascript.psi.stubs.TypeScriptNewExpressionStub

class TypeScriptNewExpressionElementType : JSStubElementType<TypeScriptNewExpressionStub, TypeScriptNewExpression>("TYPESCRIPT_NEW_EXPRESSION")
