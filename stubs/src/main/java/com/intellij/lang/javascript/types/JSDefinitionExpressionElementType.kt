// Stand-in for the JavaScript plugin's node type of DEFINITION_EXPRESSION.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSDefinitionExpression
import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.stubs.JSDefinitionExpressionStub

class JSDefinitionExpressionElementType : JSStubElementType<JSDefinitionExpressionStub, JSDefinitionExpression>("DEFINITION_EXPRESSION")
