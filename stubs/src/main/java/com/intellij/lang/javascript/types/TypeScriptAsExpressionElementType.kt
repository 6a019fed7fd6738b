// Stand-in for the JavaScript plugin's node type of TYPE_AS_EXPRESSION.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptAsExpression
import com.intellij.lang.javascript.psi.stubs.TypeScriptAsExpressionStub

class TypeScriptAsExpressionElementType : JSStubElementType<TypeScriptAsExpressionStub, TypeScriptAsExpression>("TYPE_AS_EXPRESSION")
